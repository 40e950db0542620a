/*
 * Checks the four base adapters through real platform views: a list adapter, a set adapter that
 * drops duplicates, an expandable list adapter and a view-pager adapter. Each test defines a
 * minimal subclass that only builds rows or pages, attaches it to its view and lays the view out
 * at 320×480 so that child views exist. It then changes the collection through the base adapter's
 * methods and reads the view's count, which changes only if the adapter told the view about the
 * change.
 */
package com.velsalix.app.avm.ui.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.velsalix.app.avm.ui.BaseExpandableListAdapter;
import com.velsalix.app.avm.ui.BaseListAdapter;
import com.velsalix.app.avm.ui.BaseSetAdapter;
import com.velsalix.app.avm.ui.BaseViewPagerListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Without a measure and layout pass a ListView has no children, and getChildAt would return
     * null.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 480);
    }

    /**
     * Rows come from simple_list_item_1, whose root is a TextView, so the cast holds.
     */
    private static String text(View row) {
        return ((TextView) row).getText().toString();
    }

    static class Songs extends BaseListAdapter<String> {
        Songs(List<String> items) {
            super(items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the old row when one is given. lInflater comes from the base adapter.
            TextView row = (TextView) (convertView != null ? convertView
                    : lInflater.inflate(android.R.layout.simple_list_item_1, parent, false));
            row.setText(getItem(position));
            return row;
        }
    }

    static class Artists extends BaseSetAdapter<String> {
        Artists(LinkedHashSet<String> items) {
            super(items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = (TextView) (convertView != null ? convertView
                    : lInflater.inflate(android.R.layout.simple_list_item_1, parent, false));
            row.setText(getItem(position));
            return row;
        }
    }

    /**
     * Each group is a list of song titles. Child counts and children are read straight from the
     * group.
     */
    static class Playlists extends BaseExpandableListAdapter<List<String>> {
        Playlists(List<List<String>> groups) {
            super(groups);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return getGroup(groupPosition).size();
        }

        @Override
        public String getChild(int groupPosition, int childPosition) {
            return getGroup(groupPosition).get(childPosition);
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A new row on every call, labelled by its index, so group 1 reads "Playlist 1".
            TextView row = (TextView) mInflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
            row.setText("Playlist " + groupPosition);
            return row;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            TextView row = (TextView) mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            row.setText(getChild(groupPosition, childPosition));
            return row;
        }
    }

    static class Pages extends BaseViewPagerListAdapter<String> {
        Pages(List<String> items) {
            super(items);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Calls the base method first, then adds a TextView to the pager and returns that view
            // as the page's key. destroyItem removes the same view.
            super.instantiateItem(container, position);
            TextView page = new TextView(container.getContext());
            page.setText(getItem(position));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Test
    public void listAdapterShowsItsItemsAndTellsTheListOfEveryChange() {
        Songs adapter = new Songs(new ArrayList<String>(Arrays.asList("Song 1", "Song 2")));
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        layout(list);
        // Both rows fit in 480 px, so both are laid out as children.
        assertEquals(2, list.getChildCount());
        assertEquals("Song 2", text(list.getChildAt(1)));

        // The count is read from the adapter after the change, so no new layout is needed.
        adapter.addCollection(Collections.singletonList("Song 3"));
        assertEquals(3, list.getCount());
        // Removes by value; "Song 2" and "Song 3" remain.
        assertTrue(adapter.removeItem("Song 1"));
        assertEquals(2, list.getCount());
        // Index 2 is out of range with two items, so the call returns false. The next call removes
        // "Song 2" at index 0, leaving "Song 3".
        assertFalse(adapter.removeItem(2));
        assertTrue(adapter.removeItem(0));
        assertEquals(1, list.getCount());
        // A null collection leaves the adapter empty rather than failing.
        adapter.setCollection(null);
        assertEquals(0, list.getCount());
    }

    @Test
    public void setAdapterListsEachItemOnce() {
        Artists adapter = new Artists(new LinkedHashSet<String>(Arrays.asList("Artist A", "Artist B")));
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        // "Artist B" is already in the set, so only "Artist C" is added: A, B, C in insertion
        // order, with C at index 2.
        adapter.addCollection(Arrays.asList("Artist B", "Artist C"));
        layout(list);
        assertEquals(3, list.getCount());
        assertEquals("Artist C", text(list.getChildAt(2)));
        // An index past the end gives null instead of throwing.
        assertNull(adapter.getItem(3));

        adapter.clearCollection();
        assertEquals(0, list.getCount());
    }

    @Test
    public void expandableListAdapterShowsGroupsAndTheChildrenOfAnExpandedOne() {
        List<List<String>> groups = new ArrayList<List<String>>();
        groups.add(Arrays.asList("Song 1", "Song 2"));
        groups.add(Arrays.asList("Song 3"));
        Playlists adapter = new Playlists(groups);
        ExpandableListView list = new ExpandableListView(activity);
        list.setAdapter(adapter);
        layout(list);
        // Collapsed, only the two group rows show.
        assertEquals(2, list.getCount());
        assertEquals("Playlist 1", text(list.getChildAt(1)));

        list.expandGroup(0);
        layout(list);
        // With group 0 expanded the rows are Playlist 0, Song 1, Song 2, Playlist 1: four rows,
        // with "Song 2" at index 2.
        assertEquals(4, list.getCount());
        assertEquals("Song 2", text(list.getChildAt(2)));

        adapter.addCollection(Collections.singletonList(Arrays.asList("Song 4")));
        // The new third group is collapsed and adds one row, 4 + 1 = 5. Removing group 1 then
        // takes away its single row.
        assertEquals(5, list.getCount());
        assertTrue(adapter.removeItem(1));
        assertEquals(4, list.getCount());
    }

    @Test
    public void viewPagerAdapterShowsItsPagesAndFollowsTheCurrentOne() {
        Pages adapter = new Pages(new ArrayList<String>(Arrays.asList("Page 1", "Page 2")));
        ViewPager pager = new ViewPager(activity);
        // The pager is attached to the activity's window before the adapter is set and the pager
        // is laid out.
        activity.setContentView(pager);
        pager.setAdapter(adapter);
        layout(pager);
        // false jumps to the page without a smooth scroll, so the current page changes at once.
        pager.setCurrentItem(1, false);
        assertEquals(1, adapter.getCurrentPosition());

        adapter.addCollection(Collections.singletonList("Page 3"));
        pager.setCurrentItem(2, false);
        // A new layout pass lets the pager create the page it moved to.
        layout(pager);
        assertEquals(2, adapter.getCurrentPosition());
        boolean shown = false;
        // The pager holds only the pages near the current one as children, so the new page is
        // searched for among them.
        for (int i = 0; i < pager.getChildCount(); i++) {
            shown |= "Page 3".equals(text(pager.getChildAt(i)));
        }
        assertTrue(shown);
    }
}
