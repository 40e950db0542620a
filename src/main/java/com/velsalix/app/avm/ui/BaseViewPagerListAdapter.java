/*
 * Backs a pager adapter with a caller-supplied list used directly as storage. The page count is
 * the list's size, and each mutator edits the list in place and then notifies the pager.
 */
package com.velsalix.app.avm.ui;

import java.util.Collection;
import java.util.List;

public abstract class BaseViewPagerListAdapter<Item> extends BaseViewPagerAdapter {

    private final List<Item> items;

    public BaseViewPagerListAdapter(final List<Item> items) {
        this.items = items;
    }

    //region Методы

    @Override
    public int getCount() {
        return items.size();
    }

    public Item getItem(int position) {

        // Positions are list indexes, so an out-of-range position throws
        // IndexOutOfBoundsException.
        return items.get(position);
    }

    //endregion

    //region Управление коллекцией

    public List<Item> getCollections() {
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
