package com.velsalix.app.avm.ui.slidingmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.velsalix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuListTest {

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
        MenuListTestActivity activity = Robolectric.buildActivity(MenuListTestActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MenuListTestActivity.Menu menu = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MenuListTestActivity.Menu) {
                menu = (MenuListTestActivity.Menu) f;
            }
        }

        assertEquals(2, menu.rows().getCount());
        View news = menu.row(0);
        assertEquals("News", label(news));
        assertEquals(View.VISIBLE, icon(news).getVisibility());
        assertEquals(View.GONE, count(news).getVisibility());
        View chart = menu.row(1);
        assertEquals("Chart", label(chart));
        assertEquals(View.GONE, icon(chart).getVisibility());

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
}
