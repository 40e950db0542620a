/*
 * Backs a list adapter with one mutable list, giving its size and elements for rendering and
 * notifying the attached view after each change.
 */
package com.velsalix.app.avm.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class BaseListAdapter<Item> extends BaseAdapter {

    private final List<Item> items;

    public BaseListAdapter() {
        this.items = new ArrayList<Item>();
    }

    public BaseListAdapter(final List<Item> items) {
        // Uses equals, so any empty list is replaced by a fresh ArrayList, not only the shared
        // constant. A non-empty list is kept by reference, and a null argument throws here.
        if (!items.equals(Collections.EMPTY_LIST)) {
            this.items = items;
        } else {
            this.items = new ArrayList<Item>();
        }
    }

    //region Методы

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Item getItem(final int position) {
        return items.get(position);
    }

    //endregion

    //region Управление коллекцией

    public List<Item> getCollection() {
        return items;
    }

    public void setCollection(final Collection<Item> items) {
        // The adapter's own list passed back in already holds the items
        if (items != this.items) {
            this.items.clear();

            // Null or empty input leaves the list cleared, so setCollection(null) empties the
            // adapter and still notifies.
            if (items != null && !items.equals(Collections.EMPTY_LIST)) {
                this.items.addAll(items);
            }
        }

        notifyDataSetChanged();
    }

    public boolean removeItem(final Item item) {
        final boolean deleted = items.remove(item);

        notifyDataSetChanged();

        return deleted;
    }

    public boolean removeItem(final int position) {
        // Invalid positions return false and do not notify; with 2 items, positions -1 and 2 are
        // both rejected.
        if (position < 0 || items.size() <= position) {
            return false;
        }

        items.remove(position);

        notifyDataSetChanged();

        return true;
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
