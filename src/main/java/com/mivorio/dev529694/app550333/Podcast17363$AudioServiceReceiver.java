/*
 * Updates the podcast list's playback display from audio-service broadcasts. It does so only while
 * the service plays the same playlist the activity shows, which isPlayingThisPlaylist checks on
 * every broadcast. State changes redraw the list, position updates move the seek bar and the
 * current-time label, and error messages replace the status text.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast17363$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast17363 activity;

    public Podcast17363$AudioServiceReceiver(Podcast17363 activity1) {
        activity = activity1;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATE");
                intent.getIntExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 0);
                BaseAdapter baseadapter = (BaseAdapter) activity.getListAdapter();
                if (baseadapter != null) {
                    baseadapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED".equals(action)) {
                // Position broadcasts are dropped until the activity has a seek bar. The same
                // millisecond value sets the bar's progress and is formatted for the time label.
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    String time = TimeFormatter.formatMillis(position);
                    // The time label is looked up once and cached in the activity's field, so
                    // later broadcasts skip findViewById.
                    if (activity.timeCurrentView == null) {
                        activity.timeCurrentView = (TextView) activity.findViewById(R.id.time_current);
                    }
                    if (activity.timeCurrentView != null) {
                        activity.timeCurrentView.setText(time);
                    }
                }
            } else if ("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // The list shows no now-playing text
            } else if (!"com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev529694.app550333.broadcast.ERROR".equals(action)) {
                // Only ERROR gets here because TRACK_CHANGED is excluded first. A null message
                // leaves the status text unchanged.
                String message = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity.setStatusText(message);
                }
            }
        }
    }
}
