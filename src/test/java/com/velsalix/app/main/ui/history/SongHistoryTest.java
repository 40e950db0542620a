package com.velsalix.app.main.ui.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velsalix.R;
import com.velsalix.app.AppHost;
import com.velsalix.app.core2.core.model.Song;
import com.velsalix.app.database.DBHelperClass;
import com.velsalix.app.main.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The song history (full version): the songs the app saved while it polled the station, newest first, each once;
 * the station's songs, "Author - Title", shown as author and title.
 */
@RunWith(RobolectricTestRunner.class)
public class SongHistoryTest {

    @Test
    public void listsTheSavedSongsNewestFirstEachOnce() throws Exception {
        // two songs the app saved in an earlier session, five and ten minutes ago
        long now = System.currentTimeMillis() / 1000;
        DBHelperClass db = new DBHelperClass(RuntimeEnvironment.getApplication());
        // Play dates are Unix seconds stored as strings; the earlier song is inserted first and is
        // the older one.
        db.saveSongDetails("Earlier Song", "Earlier Artist", String.valueOf(now - 600));
        db.saveSongDetails("Later Song", "Later Artist", String.valueOf(now - 300));

        MainActivity main = new AppHost().launchLoaded(AppHost.SUBSCRIPTIONS[0][0]);
        // The song on air at launch, which the app saves into the history.
        String first = song(main);

        // the app polls the station again (its 5 s refresh): a song it has saved is not saved again
        TextView artistView = (TextView) main.findViewById(R.id.act_main_artist_text_view);
        // Clearing the artist means a non-empty artist later proves a fresh poll has filled it in.
        artistView.setText("");
        assertTrue("the app did not poll the station again", AppHost.runUntil(() -> {
            // Advancing the main looper one second per check reaches the 5 s refresh without real
            // waiting.
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            return artistView.getText().length() > 0;
        }, 5000));

        main.findViewById(R.id.act_main_list_image_button).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertNotNull("the list button opened nothing", open);
        assertEquals(SongHistoryActivity.class.getName(), open.getComponent().getClassName());
        SongHistoryActivity history = Robolectric.buildActivity(SongHistoryActivity.class, open).setup().get();
        AppHost.drawFrame(history);
        AppHost.run(500);

        ListView list = (ListView) history.findViewById(R.id.act_song_history_list_view);
        ListAdapter adapter = list.getAdapter();
        assertNotNull("the history shows no list", adapter);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.list_item_song_history_name_text_view)).getText() + " / "
                    + ((TextView) row.findViewById(R.id.list_item_song_history_author_text_view)).getText());
        }
        // the station may have moved on to its next song between the two polls
        Set<String> expected = new LinkedHashSet<>(Arrays.asList(song(main), first, "Later Song / Later Artist",
                "Earlier Song / Earlier Artist"));
        assertEquals(new ArrayList<>(expected), rows);
    }

    @Test
    public void stationSongRowsShowAuthorAndTitleEachTimeTheyAreBound() {
        Song song = new Song();
        song.setTitle("Clara Dune - Paper Lanterns - Live");
        // The station's title "Author - Title" is split at its first " - " only, so "Paper
        // Lanterns - Live" stays whole.
        SongHistoryAdapter adapter = new SongHistoryAdapter(new ArrayList<>(Arrays.asList(song)), null);
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        View row = adapter.getView(0, null, list);
        for (int bind = 0; bind < 2; bind++) {
            // Rebinding a recycled row must split the stored title again, not the text already
            // shown.
            row = adapter.getView(0, row, list); // scrolled back into view
            assertEquals("Paper Lanterns - Live / Clara Dune",
                    ((TextView) row.findViewById(R.id.list_item_song_history_name_text_view)).getText() + " / "
                    + ((TextView) row.findViewById(R.id.list_item_song_history_author_text_view)).getText());
        }
        // Binding a row must show no toast.
        assertEquals("toasts", 0, ShadowToast.shownToastCount());
    }

    /** The song the main screen shows, as the history lists it. */
    private static String song(MainActivity main) {
        // The main screen's title can carry surrounding whitespace that the history does not.
        return AppHost.text(main, R.id.act_main_title_text_view).trim() + " / "
                + AppHost.text(main, R.id.act_main_artist_text_view);
    }
}
