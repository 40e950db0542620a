/*
 * Song history screen. In onCreate it reads saved songs from the local database and shows them
 * through SavedSongHistoryAdapter. It also registers a handler on songWebController, and
 * onLoadingData() starts that remote song-list request. The handler only refills the list when the
 * current adapter is a SongHistoryAdapter; with the saved-history adapter in place, it just hides
 * the progress bar and redraws. saveSongDetailsIntoDatabase() stores a song only when no row with
 * that name exists.
 */
package com.velsalix.app.main.ui.history;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.velsalix.R;
import com.velsalix.app.avm.core.BaseException;
import com.velsalix.app.avm.dialogues.constructor.ErrorConstructor;
import com.velsalix.app.avm.views.ProgressBarText;
import com.velsalix.app.avm.views.TextView;
import com.velsalix.app.avm.webservice.ControllerHandler;
import com.velsalix.app.core2.webservice.controller.get.SongWebController;
import com.velsalix.app.core2.webservice.model.ShoutCastServer;
import com.velsalix.app.database.DBHelperClass;
import com.velsalix.app.database.SongDetailGetterSetter;
import com.velsalix.app.main.ui.BaseActivity;

import java.util.ArrayList;

public class SongHistoryActivity extends BaseActivity
{

	private final SongWebController controller = new SongWebController();

	private final SongWebController songWebController = new SongWebController();

	private ListView historyListView;

	private TextView sendTextView;

	private ProgressBarText progressBarText;

	private SavedSongHistoryAdapter adapter;

	ArrayList<SongDetailGetterSetter> list;

	DBHelperClass dbHelperClass;

	@Override
	protected void findViews()
	{
		super.findViews();
		progressBarText = (ProgressBarText) findViewById(R.id.act_song_history_progress_bar_text);
		historyListView = (ListView) findViewById(R.id.act_song_history_list_view);
		sendTextView = (TextView) findViewById(R.id.include_header_text_view_right_text_view);
		// The layout must contain this header view, since it is hidden without a null check.
		sendTextView.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_song_history);

		Log.d("ClassicHits123", "SongHistoryActivity Oncreate Enter");

		dbHelperClass = new DBHelperClass(this);

		findViews();

		// This must follow findViews(), which finds the header text view that setTitle writes to.
		setTitle(getString(R.string.act_song_history_header));

		fetchSongHistoryAndDetails();

	}

	public void saveSongDetailsIntoDatabase(String songName, String singerName)
	{

		// The timestamp is in whole seconds. For example, 12,345 ms becomes "12".
		long currentTime = System.currentTimeMillis() / 1000;
		String timeStamp = Long.valueOf(currentTime).toString(); // to convert
																	// long into
																	// String

		Cursor checkSonginList = dbHelperClass.checkSonginList(songName);

		// This deduplicates by song name only: a song already stored under another singer is not
		// saved again.
		if (checkSonginList.getCount() == 0)
		{
			dbHelperClass.saveSongDetails(songName, singerName, timeStamp);
		}
		// The cursor is closed on both paths so it does not leak.
		checkSonginList.close();

	}

	private void fetchSongHistoryAndDetails()
	{
		// This local helper shadows the field and is closed at the end, so the field helper stays
		// open for saveSongDetailsIntoDatabase.
		DBHelperClass dbHelperClass = new DBHelperClass(this);
		Cursor c = dbHelperClass.getSongDetails();

		Log.d("ClassicHits123", "SongHistoryActivity fetchSongHistoryAndDetails cursor_count_01: " + c.getCount());
		list = new ArrayList<SongDetailGetterSetter>();

		// With no rows, the toast is shown and no adapter is set, so the list stays empty.
		if (c.getCount() == 0)
		{

			Toast.makeText(SongHistoryActivity.this, "Some error occur", Toast.LENGTH_SHORT).show();
		}
		else
		{
			setData(c);
		}
		c.close();
		dbHelperClass.close();

	}

	private void setData(Cursor c)
	{
		Log.d("ClassicHits123", "SongHistoryActivity fetchSongHistoryAndDetails cursor_count_02: " + c.getCount());
		// Column order is assumed to be timestamp, song name, singer; it must match the query in
		// getSongDetails(). Rows are copied into the list before the cursor is closed.
		if (c.moveToFirst())
		{
			do
			{
				SongDetailGetterSetter songDetailGetterSetter = new SongDetailGetterSetter();
				songDetailGetterSetter.setTimestamp(c.getString(0));
				songDetailGetterSetter.setSongName(c.getString(1));
				songDetailGetterSetter.setSingerName(c.getString(2));
				list.add(songDetailGetterSetter);
			} while (c.moveToNext());

			// The adapter is created only when there is at least one row.
			adapter = new SavedSongHistoryAdapter(this, list);

			historyListView.setAdapter(adapter);
		}

	}

	private SongHistoryAdapter getAdapter()
	{
		// null while the list shows the saved history (SavedSongHistoryAdapter) or nothing
		return historyListView.getAdapter() instanceof SongHistoryAdapter ? (SongHistoryAdapter) historyListView.getAdapter() : null;
	}

	@Override
	protected void setListeners()
	{
		super.setListeners();
		Log.d("ClassicHits123", "SongHistoryActivity setListeners Enter");
		songWebController.setTaskGetSongListHandler(new ControllerHandler<ShoutCastServer, Void>()
		{

			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				// The progress bar stands in for the list while the request runs.
				showProgressBar(progressBarText, historyListView);
				Log.d("ClassicHits123", "SongHistoryActivity setListeners onPreExecute");

			}

			@Override
			public void onError(BaseException e)
			{
				super.onError(e);
				hideProgressBar(progressBarText, historyListView);
				// dialogManager comes from the base activity class.
				dialogManager.showDialog(new ErrorConstructor(e, SongHistoryActivity.this));
				Log.d("ClassicHits123", "SongHistoryActivity setListeners onError: " + e.getMessage());

			}

			@Override
			protected void onPostExecute(ShoutCastServer result)
			{
				hideProgressBar(progressBarText, historyListView);
				// result is dereferenced without a null check, so the controller must deliver a
				// non-null server object.
				Log.d("ClassicHits123","SongHistoryActivity setListeners onPostExecute getSongList1: "+result.getSongList());
				if (getAdapter() != null)
				{
					// The collection is cleared even when the new song list is null, which leaves
					// the list empty.
					getAdapter().clearCollection();
					if (result.getSongList() != null)
					{
						getAdapter().addCollection(result.getSongList());
					}
				}
				// The list is redrawn in every case so visible rows match the adapter's contents.
				historyListView.invalidateViews();
				Log.d("ClassicHits123","SongHistoryActivity setListeners onPostExecute getSongList2: "+result.getSongList());

			}
		});
	}

	@Override
	protected void onLoadingData(Bundle savedInstanceState)
	{
		super.onLoadingData(savedInstanceState);
		// The handler registered in setListeners() receives the result of this request.
		songWebController.executeTaskGetSongList();
		Log.d("ClassicHits123", "SongHistoryActivity onLoadingData Enter");
	}
}
