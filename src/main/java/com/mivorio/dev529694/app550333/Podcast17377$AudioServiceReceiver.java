/*
 * Mirrors the audio player's broadcasts onto the list activity, but only while that activity's
 * playlist is the one the player holds, so playback of another playlist leaves this screen
 * untouched. State changes redraw the rows, position updates move the seek bar and the
 * elapsed-time label, and error messages replace the track title.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast17377$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast17377 activity;

	public Podcast17377$AudioServiceReceiver(Podcast17377 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// isPlaylistActive is false while the player is unbound or no playlist exists, and then
		// every action is dropped.
		if (activity.isPlaylistActive()) {
			if ("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED".equals(action)) {
				final String state = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATE");
				final int playerType = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 0);
				BaseAdapter listAdapter = (BaseAdapter)
					activity.getListAdapter();
				if (listAdapter != null) listAdapter.notifyDataSetChanged();
			} else if ("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int seekPos = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPos);
					// The label is looked up on first use and cached on the activity; it shows the
					// same SEEK_POSITION that set the bar, formatted by TimeFormatter.
					if (activity.timeCurrentView == null)
						activity.timeCurrentView = (TextView)activity.findViewById(R.id.time_current);
					if (activity.timeCurrentView != null)
						activity.timeCurrentView.setText(TimeFormatter.formatMillis(seekPos));
				}
			} else if ("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev529694.app550333.broadcast.ERROR".equals(action)) {
				final String msg = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
				if (msg != null) {
					activity.showTrackTitle(msg);
				}
			}
		}
	}
}
