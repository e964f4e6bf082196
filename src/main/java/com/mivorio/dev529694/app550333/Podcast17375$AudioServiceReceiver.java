/*
 * Mirrors AudioService broadcasts into the Podcast17375 activity's list rows, seek bar, time label
 * and title text. Every action is ignored unless isPlayingPlaylist reports that the service holds
 * this activity's playlist, so broadcasts about another list never move this screen's controls.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast17375$AudioServiceReceiver extends BroadcastReceiver
{
    final Podcast17375 podcast;

    public Podcast17375$AudioServiceReceiver(final Podcast17375 podcast) {
        super();
        this.podcast = podcast;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // Gate for all branches: false while the service is unbound, while the playlist is unset,
        // or while the service plays a different list.
        if (this.podcast.isPlayingPlaylist()) {
            if ("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATE");
                intent.getIntExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 0);
                final BaseAdapter baseAdapter = (BaseAdapter)this.podcast.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED".equals(action)) {
                // onStop nulls progressBar; while it is null, the time label is not updated
                // either.
                if (this.podcast.progressBar != null) {
                    final int position = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.SEEK_POSITION", 0);
                    this.podcast.progressBar.setProgress(position);
                    // The same millisecond value feeds both the seek bar and the formatted time
                    // text.
                    this.podcast.showCurrentTime(TimeFormatter.formatMillis(position));
                }
            }
            else if ("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {}
            else if (!"com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev529694.app550333.broadcast.ERROR".equals(action)) {
                // The error text replaces the track title. showTrackTitle also keeps it as
                // statusText, which onSaveInstanceState stores.
                final String stringExtra2 = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
                if (stringExtra2 != null) {
                    this.podcast.showTrackTitle(stringExtra2);
                }
            }
        }
    }
}
