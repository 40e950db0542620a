/*
 * Drives the sliding-menu test activity through its drawer: opening it, choosing a tab, and
 * pressing back. setUp draws one frame, since Robolectric draws none itself, before it looks up
 * the menu fragment. runFrames moves time forward in 16 ms steps with a frame drawn at each step,
 * so the drawer's delayed close and its slide can finish.
 */
package com.velsalix.app.avm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest {

    private SlidingMenuTestActivity activity;
    private SlidingMenuTestActivity.Menu menu;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(SlidingMenuTestActivity.class).setup().get();
        UiTestUtils.drawFrame(activity);
        menu = UiTestUtils.shown(activity, SlidingMenuTestActivity.Menu.class);
    }

    private void openMenu() {
        // The drawer is the first child of the content view. Passing false opens it without
        // animation, so it shows at once.
        DrawerLayout drawer = (DrawerLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(activity.isMenuShowing());
    }

    @Test
    public void choosingATabSwitchesTheContentAndClosesTheMenu() {
        openMenu();
        // Position 1 is the "chart" tab, which shows OtherBlankFragment.
        menu.clickTab(1);

        assertTrue(activity.getContentFragment() instanceof UiTestUtils.OtherBlankFragment);
        assertEquals("chart", menu.getCurrentTab().getTag());
        // After 50 ms the menu is still open, because it closes only after a delay; 1000 ms more
        // lets it finish closing.
        UiTestUtils.runFrames(activity, 50);
        assertTrue(activity.isMenuShowing()); // closes after its delay
        UiTestUtils.runFrames(activity, 1000);
        assertFalse(activity.isMenuShowing());
    }

    @Test
    public void backClosesTheMenuFirstThenPopsTheContent() {
        // The menu adds each tab switch to the back stack, so "news" lies under "chart".
        menu.clickTab(0);
        menu.clickTab(1);
        UiTestUtils.runFrames(activity, 200);
        openMenu();

        // The first back press only closes the open drawer, and the content stays on "chart".
        activity.onBackPressed();
        UiTestUtils.runFrames(activity, 1000);
        assertFalse(activity.isMenuShowing());
        assertEquals("chart", activity.getContentFragment().getTag());

        // The second back press pops to "news", and the menu's current tab follows it. The
        // activity does not finish, since there was an entry to pop.
        activity.onBackPressed();
        UiTestUtils.runFrames(activity, 100);
        assertEquals("news", activity.getContentFragment().getTag());
        assertEquals("news", menu.getCurrentTab().getTag());
        assertFalse(activity.isFinishing());
    }
}
