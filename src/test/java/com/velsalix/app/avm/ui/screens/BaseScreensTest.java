/*
 * Robolectric tests that drive the library's screen base classes through two test activities. They
 * cover page navigation with a back stack and results, swapping a progress bar with content,
 * FragmentTabHost tabs and action-bar tab listeners. Each test builds a fresh activity and makes a
 * call. It then idles the main looper so that queued fragment transactions have run before the
 * assertions read the fragment manager.
 */
package com.velsalix.app.avm.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.velsalix.app.avm.ui.BaseActionBarFragment;
import com.velsalix.app.avm.ui.UiTestUtils.BlankFragment;
import com.velsalix.app.avm.ui.UiTestUtils.OtherBlankFragment;
import com.velsalix.app.avm.ui.screens.NavigationTestActivity.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    /**
     * Runs every task queued on the main looper. Fragment transactions are committed
     * asynchronously, so without this current() would still return the fragment that was there
     * before the call.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fragmentsReplaceEachOtherReturnResultsAndPopOrClearTheBackStack() {
        // setup() takes the activity through create, start and resume, so its container exists
        // before show replaces into it.
        NavigationTestActivity activity = Robolectric.buildActivity(NavigationTestActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        Page first = new Page();
        activity.show(first, "first");
        idle();
        assertSame(first, activity.current());

        // for result: the page under it gets the result once the top one finishes
        Page picker = new Page();
        // The picker goes onto the back stack, so the count becomes 1. show put the first page in
        // without a back-stack entry, so the first page adds nothing to the count.
        first.openForResult(picker, "picker", "pick_song");
        idle();
        assertSame(picker, activity.current());
        assertEquals(1, fm.getBackStackEntryCount());
        Bundle data = new Bundle();
        data.putString("song", "Song 2");
        // The result is set before finishing. Once idled, the picker is popped and the first page
        // receives the request code it opened with, the result code and the very same Bundle
        // instance.
        picker.finishWith("ok", data);
        idle();
        assertSame(first, activity.current());
        assertEquals("pick_song", first.requestCode);
        assertEquals("ok", first.resultCode);
        assertSame(data, first.resultData);

        // pop goes one page back; clear goes back to the page under the stack
        Page second = new Page();
        Page third = new Page();
        first.open(second, "second");
        idle();
        second.open(third, "third");
        idle();
        // back reports true because there was an entry to pop.
        assertTrue(third.back());
        idle();
        assertSame(second, activity.current());
        Page fourth = new Page();
        second.open(fourth, "fourth");
        idle();
        // second (pushed, count 1), third (count 2), back pops third (count 1), fourth (count 2).
        // The picker's entry was already removed by finish.
        assertEquals(2, fm.getBackStackEntryCount());
        // clear pops every entry, so the page that was shown without a back-stack entry comes
        // back.
        fourth.clear();
        idle();
        assertEquals(0, fm.getBackStackEntryCount());
        assertSame(first, activity.current());
        // With an empty back stack there is nothing to pop, so back reports false.
        assertFalse(first.back());
    }

    @Test
    public void progressBarTakesThePlaceOfTheContentUntilHidden() {
        NavigationTestActivity activity = Robolectric.buildActivity(NavigationTestActivity.class).setup().get();
        Page page = new Page();
        activity.show(page, "page");
        idle();
        // The bar starts GONE, while the new content views keep their default visibility, VISIBLE.
        View progressBar = new View(activity);
        progressBar.setVisibility(View.GONE);
        View list = new View(activity);
        View header = new View(activity);

        // The first call reports a change. Repeating it at once reports none, as the bar is
        // already visible.
        assertTrue(page.showProgress(progressBar, list, header));
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        // The content becomes INVISIBLE rather than GONE, so its views keep their place in the
        // layout while the bar is up.
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(View.INVISIBLE, header.getVisibility());
        assertFalse(page.showProgress(progressBar, list, header));

        // Hiding returns each view to where it began: the bar GONE and the content VISIBLE. A
        // second hide has nothing left to change.
        assertTrue(page.hideProgress(progressBar, list, header));
        assertEquals(View.GONE, progressBar.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, header.getVisibility());
        assertFalse(page.hideProgress(progressBar, list, header));
    }

    @Test
    public void tabHostTabsShowTheirFragmentsWithTheirArguments() {
        TabsTestActivity activity = Robolectric.buildActivity(TabsTestActivity.class).setup().get();
        // The tab host creates the first tab's fragment on setup. Idling lets that transaction
        // commit.
        idle();
        assertTrue(activity.content() instanceof BlankFragment);

        activity.host.setCurrentTabByTag("b");
        idle();
        assertTrue(activity.content() instanceof OtherBlankFragment);
        // The Bundle given to addTab for tab "b" becomes the fragment's arguments.
        assertEquals("b-side", activity.content().getArguments().getString("song"));

        activity.host.setCurrentTabByTag("a");
        idle();
        // The second check makes sure tab "a" shows its own fragment again and not the one from
        // "b".
        assertTrue(activity.content() instanceof BlankFragment && !(activity.content() instanceof OtherBlankFragment));
    }

    @Test
    public void actionBarTabsAddTheirFragmentOnceThenDetachAndAttachIt() {
        TabsTestActivity activity = Robolectric.buildActivity(TabsTestActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        ActionBar bar = activity.getSupportActionBar();
        // Tabs mode is set before adding, and the first tab added is selected. Its listener
        // therefore adds the fragment tagged "one" straight away.
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        bar.addTab(bar.newTab().setText("one")
                .setTabListener(new BaseActionBarFragment.TabListener<BlankFragment>(activity, "one", BlankFragment.class)));
        bar.addTab(bar.newTab().setText("two")
                .setTabListener(new BaseActionBarFragment.TabListener<OtherBlankFragment>(activity, "two", OtherBlankFragment.class)));
        idle();
        Fragment one = fm.findFragmentByTag("one");
        assertTrue(one.isAdded() && !one.isDetached());

        // Switching tabs detaches "one" instead of removing it, and adds "two" on its first
        // selection.
        bar.selectTab(bar.getTabAt(1));
        idle();
        Fragment two = fm.findFragmentByTag("two");
        assertTrue(one.isDetached());
        assertTrue(two instanceof OtherBlankFragment && !two.isDetached());

        bar.selectTab(bar.getTabAt(0));
        idle();
        // Reselecting re-attaches the same instance found by its tag. No new fragment is created.
        assertSame(one, fm.findFragmentByTag("one"));
        assertFalse(one.isDetached());
        assertTrue(two.isDetached());
    }
}
