/*
 * Sliding-menu activity for tests. Its menu fragment builds a list in code with two tabs and makes
 * the base fragment's protected tab operations public. Tests can therefore click rows, read rows
 * and change, count, hide or show tabs. Each tab switch is added to the back stack, which is what
 * lets back return to the earlier tab.
 */
package com.velsalix.app.avm.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velsalix.R;
import com.velsalix.app.avm.ui.UiTestUtils.BlankFragment;
import com.velsalix.app.avm.ui.UiTestUtils.OtherBlankFragment;
import com.velsalix.app.avm.ui.widgets.slidingmenu.BaseSlidingMenuActivity;
import com.velsalix.app.avm.ui.widgets.slidingmenu.fragment.BaseSlidingMenuFragment;
import com.velsalix.app.avm.ui.widgets.slidingmenu.fragment.SimpleSlidingMenuFragment;
import com.velsalix.app.avm.ui.widgets.slidingmenu.model.SimpleSlidingMenuTab;

import java.util.Arrays;
import java.util.List;

/**
 * A sliding menu activity whose list menu has the tabs "news" (with an icon, showing a {@link BlankFragment})
 * and "chart" (showing an {@link OtherBlankFragment}).
 */
public class SlidingMenuTestActivity extends BaseSlidingMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the theme applies before any view is created.
        setTheme(R.style.Theme_AppCompat_Light);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BaseSlidingMenuFragment onCreateMenuFragment() {
        // A new menu instance on each call.
        return new Menu();
    }

    public static class Menu extends SimpleSlidingMenuFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Turns on back-stack entries for tab switches; SlidingMenuTest relies on this to
            // press back to the earlier tab.
            setAddToBackStack(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A ListView built in code replaces a layout and gets the platform list id.
            ListView list = new ListView(inflater.getContext());
            list.setId(android.R.id.list);
            return list;
        }

        @Override
        protected List<SimpleSlidingMenuTab> onCreateListTabs() {
            // The order fixes the positions: "news" is 0 and has an icon, "chart" is 1 and has
            // none (null).
            return Arrays.asList(new SimpleSlidingMenuTab(BlankFragment.class, "news", android.R.drawable.star_on, "News"),
                    new SimpleSlidingMenuTab(OtherBlankFragment.class, "chart", null, "Chart"));
        }

        public void clickTab(int position) {
            // Fires the list's item-click handling for that row without a row view, using the
            // position as the id too.
            getListView().performItemClick(null, position, position);
        }

        public ListAdapter rows() {
            return getListView().getAdapter();
        }

        public View row(int position) {
            // Builds a fresh row with no view to reuse, so a test can inspect one row.
            return rows().getView(position, null, getListView());
        }

        /**
         * This and the wrappers below make the base fragment's protected tab operations callable
         * from tests.
         */
        public void choose(String tag) {
            setTab(tag);
        }

        /**
         * The count, null included, is passed on unchanged.
         */
        public void count(String tag, Integer count) {
            setTabCount(tag, count);
        }

        public void hide(String tag) {
            hideTab(tag);
        }

        public void show(String tag) {
            showTab(tag);
        }
    }
}
