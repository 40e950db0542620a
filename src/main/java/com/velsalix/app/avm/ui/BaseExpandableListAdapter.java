/*
 * Holds expandable-list groups in one mutable list and reports ids equal to positions, leaving
 * child counts and views to subclasses. Each mutator edits that list in place and then calls
 * notifyDataSetChanged so the attached list view redraws. The inflater is obtained at construction
 * from the shared context object.
 */
package com.velsalix.app.avm.ui;

import android.content.Context;
import android.view.LayoutInflater;

import com.velsalix.app.avm.core.AVMApplication;
import com.velsalix.app.avm.core.BaseContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class BaseExpandableListAdapter<Group> extends android.widget.BaseExpandableListAdapter {

    protected final List<Group> groups;

    protected LayoutInflater mInflater;

    public BaseExpandableListAdapter() {
        groups = new ArrayList<Group>();

        mInflater = (LayoutInflater) BaseContext.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public BaseExpandableListAdapter(final List<Group> groups) {
        // Only the shared immutable empty list is swapped for a fresh ArrayList, since adding to
        // it would throw. Any other list is kept by reference, so the caller and the adapter see
        // each other's changes.
        if (groups == Collections.EMPTY_LIST) {
            this.groups = new ArrayList<Group>();
        } else {
            this.groups = groups;
        }

        mInflater = (LayoutInflater) BaseContext.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    //region Группы (группировки)

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public Group getGroup(final int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public long getGroupId(final int groupPosition) {
        return groupPosition;
    }

    //endregion

    //region Дочерние элементы групп

    @Override
    public long getChildId(final int groupPosition,
                           final int childPosition) {
        // Child ids are unique only within a group: child 0 of group 2 and child 0 of group 5 both
        // report 0.
        return childPosition;
    }

    //endregion

    //region Переводы

    protected String getString(final int id) {
        return AVMApplication.getInstance().getString(id);
    }

    //endregion

    //region Коллекция

    public List<Group> getCollection() {
        return groups;
    }

    public void setCollection(final Collection<Group> groups) {
        // The adapter's own list passed back in already holds the groups
        if (groups != this.groups) {
            this.groups.clear();
            this.groups.addAll(groups);
        }

        notifyDataSetChanged();
    }

    public boolean removeItem(final Group item) {
        final boolean deleted = groups.remove(item);

        notifyDataSetChanged();

        return deleted;
    }

    public boolean removeItem(final int position) {
        // Out-of-range positions return false without notifying. With 3 groups, positions -1 and 3
        // are both rejected.
        if (position < 0 || groups.size() <= position) {
            return false;
        }

        groups.remove(position);

        notifyDataSetChanged();

        return true;
    }

    public void addCollection(final Collection<Group> groups) {
        this.groups.addAll(groups);

        notifyDataSetChanged();
    }

    public void clearCollection() {
        groups.clear();

        notifyDataSetChanged();
    }

    //endregion
}
