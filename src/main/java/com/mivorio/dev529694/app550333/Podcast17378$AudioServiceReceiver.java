/*
 * Mirrors AudioService playback broadcasts on the podcast list: state changes redraw the rows,
 * position changes move the seek bar and the elapsed time, and errors replace the track title.
 * Every broadcast is dropped unless the service holds the same playlist as this screen.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast17378$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast17378 podcast;
	
	public Podcast17378$AudioServiceReceiver(Podcast17378 activity) {
		super();
		podcast = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// isPlaylistPlaying only compares playlists, so this also passes while that playlist is
		// paused or stopped.
		if (!podcast.isPlaylistPlaying()) return;
		if ("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED".equals(action)) {
			String state = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 0);
			BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
			if (adapter != null) adapter.notifyDataSetChanged();
		} else if ("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED".equals(action)) {
			// seekBar is set to null in onStop, so position updates are skipped until something
			// assigns it again.
			if (podcast.seekBar != null) {
				int position = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.SEEK_POSITION", 0);
				podcast.seekBar.setProgress(position);
				// Uses the same millisecond value as the seek bar, so the text and the bar stay in
				// step.
				podcast.setTimeCurrent(TimeFormatter.formatMillis(position));
			}
		} else if ("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
		} else if ("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED".equals(action)) {
		} else if ("com.mivorio.dev529694.app550333.broadcast.ERROR".equals(action)) {
			String message = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
			// A null message leaves the current title as it is.
			if (message != null) podcast.setTrackTitle(message);
		}
	}
}
