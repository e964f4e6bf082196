/*
 * Updates the list activity from the audio service's broadcasts. State changes redraw the list,
 * position changes move the seek bar and the elapsed-time label, and errors go to the status line.
 * Every branch is gated on isPlayingPlaylist, so a broadcast that arrives while the service plays
 * another playlist, or while nothing is bound, changes nothing here.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast17361$AudioServiceReceiver extends BroadcastReceiver {

		final Podcast17361 activity;

		public Podcast17361$AudioServiceReceiver(Podcast17361 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// If you're not playing a track from THIS playlist, then don't try to show
			// information that doesn't apply to the current track.
			if (activity.isPlayingPlaylist()) {
				if ("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED".equals(action)) {
					String stateName = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATE");
					int value = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 0);

					BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else if ("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED".equals(action)) {
					// With no seek bar, which onStop sets to null, the time label is skipped as
					// well.
					if (activity.seekBar != null) {
						int seekPosition = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(seekPosition);
						
						// The seek position is in milliseconds, the same value given to the seek
						// bar.
						String time = TimeFormatter.formatMillis(seekPosition);
						// The label is looked up lazily and cached on the activity, so the lookup
						// happens only once per view.
						if (activity.currentTimeView == null) {
							activity.currentTimeView = (TextView)activity.findViewById(R.id.time_current);
						}
						if (activity.currentTimeView != null) {
							activity.currentTimeView.setText(time);
						}
					}
				} else if ("com.mivorio.dev529694.app550333.broadcast.ERROR".equals(action)) {
					String error = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
					if (error != null) {
						activity.setStatusText(error);
					}
				}
			}
		}
		
	}
