/*
 * Tests of the sliding menu's list as shown by a test activity. They check each row's label,
 * optional icon and count, which row is marked as the current tab, and how hiding and showing tabs
 * changes the rows. The helpers read a row's child views by the ids of the menu's list-item
 * layout.
 */
package com.velsalix.app.avm.ui.slidingmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.velsalix.R;
import com.velsalix.app.avm.ui.SlidingMenuTestActivity;
import com.velsalix.app.avm.ui.UiTestUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuListTest {

    /**
     * The text of the row's label TextView.
     */
    private static String label(View row) {
        return ((TextView) row.findViewById(R.id.lst_item_frg_sliding_menu_simple_list_txt_label)).getText().toString();
    }

    private static View icon(View row) {
        return row.findViewById(R.id.lst_item_frg_sliding_menu_simple_list_img_icon);
    }

    private static View count(View row) {
        return row.findViewById(R.id.lst_item_frg_sliding_menu_simple_list_txt_count);
    }

    @Test
    public void menuListsItsTabsWithIconCountAndTheCurrentOneSelected() {
        SlidingMenuTestActivity activity = Robolectric.buildActivity(SlidingMenuTestActivity.class).setup().get();
        // shown finds the menu fragment the activity displays, so the tests can call it directly.
        SlidingMenuTestActivity.Menu menu = UiTestUtils.shown(activity, SlidingMenuTestActivity.Menu.class);

        assertEquals(2, menu.rows().getCount());
        View news = menu.row(0);
        assertEquals("News", label(news));
        assertEquals(View.VISIBLE, icon(news).getVisibility());
        // No count has been set for "news", so its count view stays GONE.
        assertEquals(View.GONE, count(news).getVisibility());
        View chart = menu.row(1);
        assertEquals("Chart", label(chart));
        // "chart" is a tab without an icon, so its icon view is GONE.
        assertEquals(View.GONE, icon(chart).getVisibility());

        // The count of 7 and the choice of "chart" both land on row 1, which is fetched again
        // rather than reusing the earlier view.
        menu.count("chart", 7);
        menu.choose("chart");
        chart = menu.row(1);
        assertEquals(View.VISIBLE, count(chart).getVisibility());
        assertEquals("7", ((TextView) count(chart)).getText().toString());
        assertTrue(chart.isSelected());
        assertFalse(menu.row(0).isSelected());

        // the current tab cannot be hidden; another one leaves the list until shown again
        menu.hide("chart");
        assertEquals(2, menu.rows().getCount());
        menu.hide("news");
        assertEquals(1, menu.rows().getCount());
        assertEquals("Chart", label(menu.row(0)));
        menu.show("news");
        assertEquals(2, menu.rows().getCount());
        assertEquals("News", label(menu.row(0)));
    }

    @Test
    public void aTabShownAgainTakesItsPlaceAmongTheVisibleOnes() {
        SlidingMenuTestActivity activity = Robolectric.buildActivity(SlidingMenuTestActivity.class).setup().get();
        SlidingMenuTestActivity.Menu menu = UiTestUtils.shown(activity, SlidingMenuTestActivity.Menu.class);

        // Both are hidden and then shown in the reverse order. The rows still follow the menu's
        // own order, "News" then "Chart", not the order they were shown in.
        menu.hide("news");
        menu.hide("chart");
        menu.show("chart");
        assertEquals(1, menu.rows().getCount());
        menu.show("news");
        assertEquals("News", label(menu.row(0)));
        assertEquals("Chart", label(menu.row(1)));
    }
}
