/*
 * Updates the podcast list activity's player display from audio service broadcasts, but only while
 * isPlayingThisPlaylist holds; broadcasts that arrive while the service plays some other playlist
 * are dropped. A state change redraws the list, a position change moves the seek bar and the
 * elapsed-time text, and an error message replaces the track title.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast17364$AudioServiceReceiver extends BroadcastReceiver {
	
	final Podcast17364 activity;

	public Podcast17364$AudioServiceReceiver(Podcast17364 activity) {
		this.activity = activity;
	}
	
	@Override
    public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 0);
				BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED".equals(action)) {
				// onStop nulls the seek bar, so position updates are skipped while it is null. The
				// same value sets both the seek bar and the text, which formats it as
				// milliseconds.
				if (activity.progressSeekBar != null) {
					final int seekPosition = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.SEEK_POSITION", 0);
					activity.progressSeekBar.setProgress(seekPosition);
					activity.setTimeCurrentText(TimeFormatter.formatMillis(seekPosition));
				}
			} else if ("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev529694.app550333.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
