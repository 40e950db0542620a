/*
 * Renders Song items as history rows with author and title. Titles written as "Author - Title" are
 * split into their two parts, and each row's content area carries its Song as a tag. The shared
 * click listener can read the clicked song from that tag. Rows are recycled through a ViewHolder
 * kept in the view's tag, so view lookups happen once per inflated row.
 */
package com.velsalix.app.main.ui.history;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velsalix.R;
import com.velsalix.app.avm.ui.BaseListAdapter;
import com.velsalix.app.avm.utils.Utils;
import com.velsalix.app.avm.views.ImageButton;
import com.velsalix.app.avm.views.TextView;
import com.velsalix.app.core2.core.model.Song;

import java.util.List;

public class SongHistoryAdapter extends BaseListAdapter<Song>
{
	private View.OnClickListener onClickListener;


	/**
	 * One click listener is shared by all rows; it identifies the song by reading the tag of the
	 * clicked view.
	 */
	public SongHistoryAdapter(List<Song> objects, View.OnClickListener onClickListener)
	{
		super(objects);
		this.onClickListener = onClickListener;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		Log.d("ClassicHits123", "SongHistoryAdapter position: "+position);
		
		ViewHolder holder;
		if (convertView == null)
		{
			// Inflating against the parent without attaching keeps the row's XML layout
			// parameters. lInflater comes from BaseListAdapter.
			convertView = lInflater.inflate(R.layout.list_item_song_history, parent, false);
			holder = ViewHolder.create((RelativeLayout) convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		Song item = getItem(position);
		String author = item.getAuthor();
		String title = item.getTitle();
		
		// Titles of the form "Author - Title" are shown split into their two parts
		if (title!=null && title.contains("-"))
		{
			// The split is made only at the first hyphen. "A - B - C" gives author "A" and title
			// "B - C". "-Intro" gives an empty author and title "Intro". Any parsed author
			// replaces the Song's own author.
			int positionStr=title.indexOf("-");
			author = title.substring(0, positionStr).trim();
			title = title.substring(positionStr+1).trim();
		}
		// The tag must be set on every bind, because a recycled row would otherwise still point at
		// its old song.
		holder.contentRelativeLayout.setTag(item);
		holder.contentRelativeLayout.setOnClickListener(onClickListener);

		// Only a null author falls back to the title; an empty author from the split is shown as
		// is.
		if(author!=null)
		{
			holder.listItemSongHistoryAuthorTextView.setText(Utils.validString(author));
		}
		else
		{
			holder.listItemSongHistoryAuthorTextView.setText(Utils.validString(title));
		}
		holder.listItemSongHistoryNameTextView.setText(Utils.validString(title));

		// rootView is the same view as convertView, returned through the holder.
		return holder.rootView;
	}

	/**
	 * Holds the row views found once per inflation so that recycled rows skip findViewById.
	 */
	private static class ViewHolder
	{

		public final RelativeLayout rootView;

		public final TextView listItemSongHistoryNameTextView;

		public final TextView listItemSongHistoryAuthorTextView;

		public final RelativeLayout contentRelativeLayout;

		public final ImageButton listItemSongHistoryCartImageButton;

		private ViewHolder(RelativeLayout rootView, RelativeLayout contentRelativeLayout,
				TextView listItemSongHistoryAuthorTextView, TextView listItemSongHistoryNameTextView,
				ImageButton listItemSongHistoryCartImageButton)
		{
			this.rootView = rootView;
			this.contentRelativeLayout = contentRelativeLayout;
			this.listItemSongHistoryAuthorTextView = listItemSongHistoryAuthorTextView;
			this.listItemSongHistoryNameTextView = listItemSongHistoryNameTextView;
			this.listItemSongHistoryCartImageButton = listItemSongHistoryCartImageButton;
		}

		/**
		 * Looks up each child view by id. The casts require the layout's views to have these exact
		 * types.
		 */
		public static ViewHolder create(RelativeLayout rootView)
		{

			RelativeLayout contentRelativeLayout = (RelativeLayout) rootView
					.findViewById(R.id.list_item_song_history_content_relative_layout);

			TextView listItemSongHistoryAuthorTextView = (TextView) rootView.findViewById(R.id.list_item_song_history_author_text_view);

			TextView listItemSongHistoryNameTextView = (TextView) rootView.findViewById(R.id.list_item_song_history_name_text_view);

			ImageButton listItemSongHistoryCartImageButton = (ImageButton) rootView
					.findViewById(R.id.list_item_song_history_cart_image_button);
			return new ViewHolder(rootView, contentRelativeLayout, listItemSongHistoryAuthorTextView, listItemSongHistoryNameTextView,
					listItemSongHistoryCartImageButton);
		}
	}
}
