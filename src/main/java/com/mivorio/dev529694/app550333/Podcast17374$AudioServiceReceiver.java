/*
 * Passes playback broadcasts from the audio service to the owning activity, but only while the
 * service is playing the same playlist the activity shows; broadcasts about any other playlist are
 * dropped whole. State changes redraw the list, position updates move the seek bar and
 * current-time label, and error messages replace the track title text.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast17374$AudioServiceReceiver extends BroadcastReceiver {

    final Podcast17374 activity;

    public Podcast17374$AudioServiceReceiver(Podcast17374 act) {
        activity = act;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        Podcast17374 act = this.activity;
        String action = intent.getAction();
        // False while the service is unbound or the activity has no playlist, so nothing below
        // runs then.
        if (act.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED".equals(action)) {
                String stateName =
                    intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATE");
                int type = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 0);
                BaseAdapter adapter = (BaseAdapter)act.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED".equals(action)) {
                // The activity clears seekBar in onStop; while it is null, position broadcasts
                // leave the screen unchanged.
                if (act.seekBar != null) {
                    int position = intent.getIntExtra(
                        "com.mivorio.dev529694.app550333.extra.SEEK_POSITION", 0);
                    // The same value drives the seek bar and, formatted as milliseconds by
                    // formatPosition, the time label.
                    act.seekBar.setProgress(position);
                    Podcast17374.setCurrentTime(act, Podcast17374.formatPosition(position));
                } else {
                    Podcast17374.positionUpdatesEnabled();
                }
            } else if ("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Podcast17374.titleUpdatesEnabled();
            } else if ("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do
            } else if ("com.mivorio.dev529694.app550333.broadcast.ERROR".equals(action)) {
                String message =
                    intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
                // showStatus puts the message in the title view and in statusText, so it also
                // survives a state save.
                if (message != null) {
                    Podcast17374.showStatus(act, message);
                }
            }
        }
    }
}
