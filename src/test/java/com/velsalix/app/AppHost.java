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
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.InAppBillingService;
import com.velsalix.app.main.ui.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Android host's part under Robolectric, shared by the start (AppStart) and the app's tests: the station
 * stand-in running, the store's billing stand-in answering its bind intent with the app's four subscriptions
 * and nothing owned, the launcher activity launched as a launcher would, one frame drawn (a device's
 * renderer does this), and the main looper run while the stand-ins answer.
 */
public class AppHost {

    public static final String[][] SUBSCRIPTIONS = {
            {"com.velsalix.onemonth", "One month", "$1.99"},
            {"com.velsalix.threemonth", "Three months", "$4.99"},
            {"com.velsalix.sixmonth", "Six months", "$8.99"},
            {"com.velsalix.oneyear", "One year", "$14.99"}};

    public InAppBillingService store;

    /** Starts the station stand-in unless it runs; it lives as long as this JVM. */
    public static void startStation() throws IOException, InterruptedException {
        String pid = ManagementFactory.getRuntimeMXBean().getName().split("@")[0];
        Process p = new ProcessBuilder("bash", "stubs/station/station.sh", "start", pid).inheritIO().start();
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

    /** Launches MainActivity as a launcher would and draws its first frame, which starts its loading. */
    public MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        drawFrame(controller.get());
        return controller.get();
    }

    /** One frame of the activity's window, as the renderer draws it. */
    public static Bitmap drawFrame(Activity activity) {
        View decor = activity.getWindow().getDecorView();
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
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            SystemClock.sleep(0);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, at most the given real time. */
    public static boolean runUntil(java.util.concurrent.Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The texts of the dialogs the activity shows now. */
    public static List<String> dialogTexts(FragmentActivity activity) {
        List<String> texts = new ArrayList<>();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (Fragment f : fragments == null ? new ArrayList<Fragment>() : fragments) {
            if (f instanceof DialogFragment && f.isAdded() && f.getView() != null) {
                collectTexts(f.getView(), texts);
            }
        }
        return texts;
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

    public static void writePng(Bitmap bitmap, File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
