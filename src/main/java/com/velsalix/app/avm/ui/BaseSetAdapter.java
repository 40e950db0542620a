/*
 * Adapts a caller-supplied set to a list adapter, using that set as its storage and notifying the
 * view after each change.
 */
package com.velsalix.app.avm.ui;

import java.util.Collection;
import java.util.Set;

public abstract class BaseSetAdapter<Item> extends BaseAdapter {

    private final Set<Item> items;

    public BaseSetAdapter(final Set<Item> items) {
        this.items = items;
    }

    //region Методы

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Item getItem(final int position) {
        // Walks the set in its iteration order, so position 2 is the third element visited. The
        // cost grows with the position, and an out-of-range position returns null instead of
        // throwing.
        int index = 0;

        for (Item item : items) {
            if (index++ == position) {
                return item;
            }
        }

        return null;
    }

    //endregion

    //region Управление коллекцией

    public Set<Item> getCollection() {
        return items;
    }

    public void setCollection(final Collection<Item> items) {
        this.items.clear();
        this.items.addAll(items);

        notifyDataSetChanged();
    }

    public void addCollection(final Collection<Item> items) {
        this.items.addAll(items);

        notifyDataSetChanged();
    }

    public void clearCollection() {
        items.clear();

        notifyDataSetChanged();
    }

    //endregion
}
