package com.velsalix.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.InAppBillingService;
import com.velsalix.R;
import com.velsalix.app.avm.core.AVMApplication;
import com.velsalix.app.avm.ui.widgets.splash.Splash;
import com.velsalix.app.core2.core.Application;
import com.velsalix.app.main.ui.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Android host's part under Robolectric, shared by the start (AppStart) and the app's tests: the station
 * stand-in running, the store's billing stand-in answering its bind intent with the app's four subscriptions
 * and nothing owned, the launcher activity launched as a launcher would, one frame drawn (a device's
 * renderer does this), and the main looper run while the stand-ins answer.
 */
public class AppHost {

    /**
     * Each row is sku, title, price. isLoaded expects the spinner to hold one entry more than
     * there are rows.
     */
    public static final String[][] SUBSCRIPTIONS = {
            {"com.velsalix.onemonth", "One month", "$1.99"},
            {"com.velsalix.threemonth", "Three months", "$4.99"},
            {"com.velsalix.sixmonth", "Six months", "$8.99"},
            {"com.velsalix.oneyear", "One year", "$14.99"}};

    /** What the light version shows instead of a subscriber's feature. */
    public static final String SUBSCRIBERS_ONLY = "This function only available to subscribers.";

    /**
     * Kept so launchLoaded can add an owned item between install and launch.
     */
    public InAppBillingService store;

    /** Starts the station stand-in unless it runs; it lives as long as this JVM. */
    public static void startStation() throws IOException, InterruptedException {
        // The runtime name is usually "pid@host"; the part before @ is this JVM's pid, handed to
        // the script.
        String pid = ManagementFactory.getRuntimeMXBean().getName().split("@")[0];
        Process p = new ProcessBuilder("bash", "stubs/station/station.sh", "start", pid).inheritIO().start();
        // A non-zero exit of the script fails the start.
        if (p.waitFor() != 0) {
            throw new IOException("the station stand-in did not start");
        }
    }

    /** Registers the store's billing service for its bind intent, listing the app's subscriptions. */
    public InAppBillingService installStore() {
        store = Robolectric.setupService(InAppBillingService.class);
        for (String[] s : SUBSCRIPTIONS) {
            store.addProduct(s[0], "subs", s[1], s[2]);
        }
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = InAppBillingService.class.getName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), store.onBind(bind));
        return store;
    }

    /**
     * Launches MainActivity as a launcher would and draws its first frame, which starts its loading. Each launch
     * is a new process on a device: the library's loaded flag (a static, which Robolectric keeps) starts unset.
     */
    public MainActivity launch() throws Exception {
        // A static survives between launches in one JVM; unset it so each launch loads as a new
        // process would.
        Field isLoad = AVMApplication.class.getDeclaredField("isLoad");
        isLoad.setAccessible(true);
        isLoad.setBoolean(null, false);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        // setup() runs the activity through create, start and resume, but draws nothing.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        // Without a drawn frame the activity's loading would not start.
        drawFrame(controller.get());
        return controller.get();
    }

    /**
     * Starts the station, installs the store (reporting ownedSku as owned, by the test's own call, unless null),
     * launches the app and runs it until it has loaded, light or (with ownedSku) full. What the start opened is
     * no test's: the activities it started are cleared.
     */
    public MainActivity launchLoaded(final String ownedSku) throws Exception {
        startStation();
        installStore();
        // Added before launch so the app's first query already sees it.
        if (ownedSku != null) {
            store.addOwnedItem(ownedSku);
        }
        final MainActivity activity = launch();
        assertTrue("the app did not load", runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The app is light exactly when nothing is owned, so a full-version launch waits
                // for that mode too.
                return isLoaded(activity) && Application.getInstance().isLight() == (ownedSku == null);
            }
        }, 10000));
        // Tests then see only the activities they start themselves.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return activity;
    }

    /** Loading done: the splash gone, the store's subscriptions listed and the station's song shown. */
    public static boolean isLoaded(MainActivity activity) {
        // Checks the splash, the spinner count and the artist text; all three must hold.
        return activity.getSupportFragmentManager().findFragmentByTag(Splash.class.getName()) == null
                && ((Spinner) activity.findViewById(R.id.act_main_spinner)).getCount() == SUBSCRIPTIONS.length + 1
                && !text(activity, R.id.act_main_artist_text_view).isEmpty();
    }

    /** One frame of the activity's window, as the renderer draws it. */
    public static Bitmap drawFrame(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Width 0 means the decor was never laid out; it gets 480 x 800 then, so the bitmap has a
        // size.
        if (decor.getWidth() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 480, 800);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Runs the main looper for the given app time, letting background tasks and the stand-ins answer. */
    public static void run(long millis) {
        // Steps of 50 ms of both app time and real time, so background threads get real time too:
        // 4000 ms is 80 steps.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the run early, without the final idle.
                return;
            }
        }
        // Runs what is already due without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, app time passing as real time does, until the condition holds, at most the given
     * real time.
     */
    public static boolean runUntil(Callable<Boolean> condition, long millis) throws Exception {
        long start = System.currentTimeMillis();
        long ran = start;
        while (true) {
            long now = System.currentTimeMillis();
            // Moves app time by the real time since the last pass; the first pass moves it by 0.
            shadowOf(Looper.getMainLooper()).idleFor(now - ran, TimeUnit.MILLISECONDS);
            ran = now;
            // The condition is checked before the timeout, so it still counts on the last pass.
            if (condition.call()) {
                return true;
            }
            if (now - start >= millis) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /** The texts of the dialogs the activity shows now. */
    public static List<String> dialogTexts(FragmentActivity activity) {
        List<String> texts = new ArrayList<>();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // getFragments may give null; that counts as no fragments.
        for (Fragment f : fragments == null ? new ArrayList<Fragment>() : fragments) {
            // Only dialogs added and with a view; Button texts count too, as Button is a TextView.
            if (f instanceof DialogFragment && f.isAdded() && f.getView() != null) {
                collectTexts(f.getView(), texts);
            }
        }
        return texts;
    }

    /** Whether a dialog the activity shows now holds the text part. */
    public static boolean dialogShows(FragmentActivity activity, String part) {
        for (String text : dialogTexts(activity)) {
            if (text.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /** Presses the single button of the info dialog the activity shows. */
    public static void clickDialogButton(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (Fragment f : fragments == null ? new ArrayList<Fragment>() : fragments) {
            View button = f instanceof DialogFragment && f.getView() != null
                    ? f.getView().findViewById(R.id.dialog_info_btn_single) : null;
            // The first dialog with a visible single button is pressed; others are left alone.
            if (button != null && button.getVisibility() == View.VISIBLE) {
                button.performClick();
                // Gives the click's posted work 100 ms to run.
                run(100);
                return;
            }
        }
        throw new AssertionError("no info dialog with a button: " + dialogTexts(activity));
    }

    /** Dismisses the dialogs the activity shows. */
    public static void closeDialogs(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                ((DialogFragment) f).dismissAllowingStateLoss();
            }
        }
        // Commits the dismissals before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A tap at (x, y) of the view: down, then up. */
    public static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up share one time and point, with no meta state.
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(event);
            // Returns the event to the pool after use.
            event.recycle();
        }
    }

    /** A field of the object the app or a stand-in keeps to itself. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object target, String name) throws Exception {
        // Only the object's own class is searched; an inherited field throws NoSuchFieldException.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(target);
    }

    public static void setField(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    public static void writePng(Bitmap bitmap, File file) throws IOException {
        // The file needs a parent directory.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless; the quality argument is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
