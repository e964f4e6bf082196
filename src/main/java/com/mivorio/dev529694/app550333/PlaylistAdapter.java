/*
 * Gives a list view one row per track of the held playlist and reuses recycled rows. getView tints
 * the row at the playlist's current index and sets the title. When a cache source is attached, it
 * also builds a status line from the cache status label and the saved resume position, and hides
 * that line when it is empty. setPlaylist and setCacheService both call notifyDataSetChanged, so
 * the visible rows are rebuilt at once.
 */
package com.mivorio.dev529694.app550333;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of a podcast's list screen: each track's title, the current track highlighted, and
 * from the audio cache its status and saved resume position.
 */
public class PlaylistAdapter extends BaseAdapter {
	/**
	 * ARGB colour for the current row; every other row gets 0, which is fully transparent.
	 */
	private static final int CURRENT_ROW_COLOR = 0x332196F3;

	private final Context context;
	private final int rowLayoutResId;
	private Playlist playlist;
	private PlaylistListener cacheService;

	public PlaylistAdapter(Context context, Playlist playlist, PlaylistListener cacheService, int rowLayoutResId) {
		this.context = context;
		this.playlist = playlist;
		this.cacheService = cacheService;
		this.rowLayoutResId = rowLayoutResId;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	/** The rows read cache state from this source; null detaches it. */
	public void setCacheService(PlaylistListener cacheService) {
		this.cacheService = cacheService;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// With no playlist the count is 0, so the list never calls getView then; that is why
		// getView can use the playlist without a null check.
		return playlist == null ? 0 : playlist.size();
	}

	@Override
	public Object getItem(int position) {
		return playlist == null ? null : playlist.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they mean another track once the playlist is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row is inflated without being attached to the parent, because the list view attaches
		// the returned row itself.
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(rowLayoutResId, parent, false);
		AudioItem item = playlist.getItem(position);
		row.setBackgroundColor(playlist.isCurrentIndex(position) ? CURRENT_ROW_COLOR : 0);
		((TextView) row.findViewById(R.id.title_text)).setText(item.getTitle());
		String status = "";
		if (cacheService != null) {
			CacheStatus cacheStatus = cacheService.getStatus(item.getUri());
			// STOPPED and READY show no label. Example: a label with a saved position of 90000 ms
			// reads as the label, a dot, then the formatted time; with no label, only the time
			// shows.
			status = cacheStatus == CacheStatus.STOPPED || cacheStatus == CacheStatus.READY ? "" : cacheStatus.getLabel(context);
			int saved = cacheService.getProgress(item.getUri());
			if (saved > 0) {
				status = status.length() > 0 ? status + " · " + TimeFormatter.formatMillis(saved) : TimeFormatter.formatMillis(saved);
			}
		}
		TextView statusText = (TextView) row.findViewById(R.id.status_text);
		statusText.setText(status);
		// GONE rather than INVISIBLE, so an empty status line takes no space in the row.
		statusText.setVisibility(status.length() > 0 ? View.VISIBLE : View.GONE);
		return row;
	}
}
