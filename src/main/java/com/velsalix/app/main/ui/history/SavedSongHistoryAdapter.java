/*
 * Adapter that shows locally saved songs, one row per record with song name and singer. It reads
 * straight from the list passed in, which is kept by reference, so changes to that list show after
 * the adapter is notified. Rows are recycled through a Holder stored in each view's tag.
 */
package com.velsalix.app.main.ui.history;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsalix.R;
import com.velsalix.app.avm.ui.BaseAdapter;
import com.velsalix.app.core2.core.SongManager;
import com.velsalix.app.database.SongDetailGetterSetter;

import java.util.ArrayList;

public class SavedSongHistoryAdapter extends BaseAdapter
{

	private Context context;

	private ArrayList<SongDetailGetterSetter> listofSong = new ArrayList<SongDetailGetterSetter>();

	private ArrayList<String> listofSinger = new ArrayList<String>();

	private SongManager songManager;

	public SavedSongHistoryAdapter(Context context, ArrayList<SongDetailGetterSetter> list)
	{
		this.context = context;
		this.listofSong = list;
	}

	@Override
	public int getCount()
	{
		// The list must be non-null; it is the one handed to the constructor.
		return listofSong.size();
	}

	@Override
	public Object getItem(int position)
	{
		// This returns the position as an Integer, not the song record.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Holder holder;
		if (convertView == null)
		{
			// Inflating with a null parent ignores the row root's layout parameters from XML.
			convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_song_history,
					null, false);
			holder = new Holder();
			
			holder.songname = (TextView) convertView.findViewById(R.id.list_item_song_history_name_text_view);
			holder.singerName = (TextView) convertView.findViewById(R.id.list_item_song_history_author_text_view);
			convertView.setTag(holder);

		}
		else
		{
			// A recycled row already holds its Holder, so the view lookups are skipped.
			holder = (Holder) convertView.getTag();
		}

		holder.songname.setText(listofSong.get(position).getSongName());
		holder.singerName.setText(listofSong.get(position).getSingerName());
		Log.d("ClassicHits123", "SavedSongHistoryAdapter position: "+position);

		return convertView;
	}

	class Holder
	{
		TextView songname;

		TextView singerName;
	}
}
