/*
 * Updates a Podcast17369 activity from player broadcasts, but only while the player's playlist
 * matches the activity's own. A state change makes the list rows redraw, a position change moves
 * the seek bar and the time text, and an error message replaces the title text; the other actions
 * are accepted and ignored. The activity registers this receiver in onStart and unregisters it in
 * onStop, so it only runs while the activity is started.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Podcast17369$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Activity whose playlist, audioService and seekBar are read on every broadcast; it is set
     * once, in the constructor.
     */
    final Podcast17369 podcast;

    public Podcast17369$AudioServiceReceiver(Podcast17369 podcast17369) {
        super();
        this.podcast = podcast17369;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Get the action
        String action = intent.getAction();

        // Only handle updates while our playlist is playing
        if (podcast.isPlayingOurList()) {
            if ("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED".equals(action)) {
                // Check whether we're stopped, paused, playing or waiting for service
                String stateName = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 0);

                // Let the list update
                BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
                // The list adapter is still null until the first playlist has been loaded or
                // built.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED".equals(action)) {
                // Update the seek bar
                SeekBar seekBar = podcast.seekBar;
                // seekBar is cleared in onStop, so a late broadcast skips the seek bar update.
                if (seekBar != null) {
                    // Set the current time
                    int position = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.SEEK_POSITION", 0);
                    // A missing extra gives 0, which moves the bar to its start and shows the
                    // formatted zero time.
                    seekBar.setProgress(position);
                    podcast.showCurrentTime(TimeFormatter.formatMillis(position));
                }
            } else if ("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Nothing to do
            } else if ("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do
            } else if ("com.mivorio.dev529694.app550333.broadcast.ERROR".equals(action)) {
                // Show an error message
                String errorMessage = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the current status text unchanged.
                if (errorMessage != null) {
                    podcast.setStatusText(errorMessage);
                }
            }
        }
    }
}
