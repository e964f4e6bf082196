/*
 * Passes playback broadcasts from the audio service on to the Podcast17376 screen, but only while
 * isPlayingFromPlaylist reports that the service holds this activity's playlist. Broadcasts that
 * arrive while another playlist is playing are dropped. State changes redraw the list, position
 * changes move the seek bar and the elapsed-time label, and errors replace the status text.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast17376$AudioServiceReceiver extends BroadcastReceiver
{
    final Podcast17376 activity;

    public Podcast17376$AudioServiceReceiver(Podcast17376 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Checked once per broadcast. It is false whenever either the service or the playlist is
        // null.
        boolean isActive = activity.isPlayingFromPlaylist();

        if (isActive) {
            if ("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED".equals(action)) {
                // Update player state
                String state = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 0);

                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED".equals(action)) {
                // Update seek bar
                if (activity.seekBar != null) {
                    // A missing extra gives position 0. The same value goes to the seek bar and,
                    // through formatTime, to the time label. seekBar is null after onStop, and the
                    // update is then skipped.
                    int position = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    Podcast17376.setCurrentTimeText(activity, Podcast17376.formatTime(position));
                }
            } else if ("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if (!"com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED".equals(action) &&
                    "com.mivorio.dev529694.app550333.broadcast.ERROR".equals(action)) {
                // Only ERROR reaches this branch. TRACK_CHANGED and NOW_PLAYING_TEXT_CHANGED pass
                // the filter but change nothing here, and a null message leaves the status text as
                // it was.
                String message = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity.setStatusText(message);
                }
            }
        }
    }
}
