/*
 * Follows the startup flow of the avm activities. Data loads only after the first frame is drawn.
 * The splash fragment leaves once loading ends, even if the user left the screen meanwhile. A
 * locale-change broadcast makes each activity restart itself on its next resume. A restart is
 * confirmed by launching a new activity from the intent the finishing one started and reading that
 * activity's flag.
 */
package com.velsalix.app.avm.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.velsalix.app.avm.core.AVMApplication;
import com.velsalix.app.avm.ui.widgets.splash.Splash;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashFlowTest {

    @Test
    public void actionBarActivityAndFragmentLoadDataAfterTheFirstFrame() {
        ActionBarTestActivity activity = Robolectric.buildActivity(ActionBarTestActivity.class).setup().get();
        ActionBarTestActivity.TestFragment fragment = activity.getTestFragment();
        // Setup has already run through resume, yet nothing has loaded, because no frame has been
        // drawn.
        assertFalse(activity.loadedData);
        assertFalse(fragment.loadedData);

        UiTestUtils.drawFrame(activity);

        assertTrue(activity.loadedData);
        assertTrue(fragment.loadedData);
        // Two seconds of main-looper time let the delayed work run. After that the activity and
        // the application report loaded, and no splash fragment remains under its class-name tag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isLoad());
        assertTrue(AVMApplication.getInstance().isLoad());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(Splash.class.getName()));
    }

    @Test
    public void localeChangeRestartsTheActivitiesOnResume() {
        ActivityController<RestartTestActivity> plain = Robolectric.buildActivity(RestartTestActivity.class).setup();
        ActivityController<ActionBarTestActivity> actionBar = Robolectric.buildActivity(ActionBarTestActivity.class).setup();

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AVMApplication.ACTION_CHANGE_LOCALE));
        // The broadcast reaches receivers through the main looper, so the looper runs before the
        // pause and resume that should trigger the restart.
        shadowOf(Looper.getMainLooper()).idle();
        plain.pause().resume();
        actionBar.pause().resume();

        assertTrue(restarted(plain.get(), RestartTestActivity.class).restarted);
        assertTrue(restarted(actionBar.get(), ActionBarTestActivity.class).restarted);
    }

    @Test
    public void splashLeavesWhenLoadingEndsAfterTheUserLeftTheScreen() throws Exception {
        for (Class<? extends FragmentActivity> clazz : Arrays.asList(RestartTestActivity.class,
                ActionBarTestActivity.class)) {
            // isLoad is a static field, hence the null target. It is reset for each class, so
            // every pass starts unloaded and the splash is shown again.
            Field isLoad = AVMApplication.class.getDeclaredField("isLoad");
            isLoad.setAccessible(true);
            isLoad.setBoolean(null, false);
            ActivityController<? extends FragmentActivity> controller = Robolectric.buildActivity(clazz).setup();
            UiTestUtils.drawFrame(controller.get());
            // The user leaves the screen: state is saved and the activity is stopped before
            // loading can end.
            controller.pause().saveInstanceState(new Bundle()).stop();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Back on screen, the looper runs the pending work. By then the splash must be gone.
            controller.restart().resume();
            shadowOf(Looper.getMainLooper()).idle();
            // The class name in the message shows which activity failed.
            assertNull(clazz.getSimpleName(),
                    controller.get().getSupportFragmentManager().findFragmentByTag(Splash.class.getName()));
        }
    }

    /**
     * Checks that the old activity is finishing, then builds and sets up a new activity from the
     * intent it started, whose flag the caller reads.
     */
    private static <A extends Activity> A restarted(A activity, Class<A> clazz) {
        assertTrue(activity.isFinishing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(clazz, intent).setup().get();
    }
}
