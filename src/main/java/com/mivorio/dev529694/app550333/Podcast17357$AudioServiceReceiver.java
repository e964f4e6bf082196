/*
 * Carries playback broadcasts from the audio service into the owning activity's screen. Each
 * broadcast first passes through isPlayingThisPlaylist, so broadcasts are ignored while the
 * service is bound to another playlist or not bound at all. State changes redraw the list rows.
 * Position changes move the seek bar and the elapsed-time label. Errors replace the track title
 * text.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast17357$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast17357 activity;

    public Podcast17357$AudioServiceReceiver(Podcast17357 podcast17357) {
        this.activity = podcast17357;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (this.activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED".equals(action)) {
                String stringExtra = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 0);
                BaseAdapter baseAdapter = (BaseAdapter) this.activity.getListAdapter();
                if (baseAdapter != null) {
                    // Rows are redrawn so each one re-reads the playing, paused or stopped state;
                    // the extras read above are not used for this.
                    baseAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are dropped while progressBar is null; onStop nulls it, so this
                // also stops updates after the activity stops.
                if (this.activity.progressBar != null) {
                    int intExtra = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.SEEK_POSITION", 0);
                    this.activity.progressBar.setProgress(intExtra);
                    // The label is looked up once and cached in the activity field; onStop does
                    // not clear it, so later updates skip findViewById.
                    if (this.activity.timeCurrentView == null) {
                        this.activity.timeCurrentView = (TextView) this.activity.findViewById(R.id.time_current);
                    }
                    if (this.activity.timeCurrentView != null) {
                        // SEEK_POSITION defaults to 0 when absent and is formatted by
                        // TimeFormatter.formatMillis, so the service must send it in milliseconds
                        // for the label to match the seek bar.
                        this.activity.timeCurrentView.setText(TimeFormatter.formatMillis(intExtra));
                    }
                }
            } else if ("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            }
            else if ("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev529694.app550333.broadcast.ERROR".equals(action)) {
                String stringExtra2 = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
                if (stringExtra2 != null) {
                    // setTrackTitle also stores the text in statusText, which onSaveInstanceState
                    // keeps, so the error message survives a rotation.
                    this.activity.setTrackTitle(stringExtra2);
                }
            }
        }
    }
}
