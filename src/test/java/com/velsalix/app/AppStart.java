package com.velsalix.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.velsalix.R;
import com.velsalix.app.main.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: the Android host's part under Robolectric and no more. It starts the station stand-in, lets the
 * manifest's Application come up, registers the store's billing stand-in, launches the launcher activity,
 * draws its first frame, runs the main looper for a few seconds while the stand-ins answer, then prints what
 * the main screen shows and writes a picture of the window to target/start.png.
 * Run it with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.startStation();
        AppHost host = new AppHost();
        host.installStore();
        MainActivity activity = host.launch();
        // A fixed 4 seconds, not until loaded, so the print shows whatever the screen holds by
        // then.
        AppHost.run(4000);

        System.out.println("== Velsalix Radio, main screen ==");
        print(activity, "artist", R.id.act_main_artist_text_view);
        print(activity, "title", R.id.act_main_title_text_view);
        print(activity, "time left", R.id.act_main_time_text_view);
        print(activity, "status", R.id.act_main_status_text_view);
        Spinner spinner = (Spinner) activity.findViewById(R.id.act_main_spinner);
        StringBuilder subscriptions = new StringBuilder();
        for (int i = 0; i < spinner.getCount(); i++) {
            // The first entry goes without a separator.
            subscriptions.append(i == 0 ? "" : ", ").append(spinner.getItemAtPosition(i));
        }
        System.out.println("subscriptions: " + subscriptions);
        System.out.println("dialog: " + AppHost.dialogTexts((FragmentActivity) activity));
        File png = new File("target/start.png");
        // Draws a new frame after the run, so the picture matches the printed state; the path is
        // relative to the working directory.
        AppHost.writePng(AppHost.drawFrame(activity), png);
        System.out.println("picture: " + png.getAbsolutePath());
    }

    private static void print(MainActivity activity, String label, int id) {
        TextView view = (TextView) activity.findViewById(id);
        // Hidden views are printed too, marked as hidden.
        System.out.println(label + ": " + view.getText() + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
    }
}
