/*
 * Mirrors playback broadcasts from the audio service onto the list activity, but only while the
 * activity's playlist is the one the service holds; isServicePlaylist decides this again on each
 * broadcast. State changes redraw the rows, position changes move the seek bar and the
 * elapsed-time text, and errors replace the status text. TRACK_CHANGED and all other actions are
 * ignored.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class AudioServiceReceiver extends BroadcastReceiver
{
    final Podcast17358 activity;
    
    public AudioServiceReceiver(final Podcast17358 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // Broadcasts about a different playlist are dropped, so they cannot move this list's seek
        // bar, status text or row highlights.
        if (this.activity.isServicePlaylist()) {
            if ("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED".equals(action)) {
                final String stringExtra = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATE");
                final int intExtra = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 0);
                final BaseAdapter baseAdapter = (BaseAdapter)this.activity.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED".equals(action)) {
                // onStop sets seekBar to null, so position updates that arrive after that are
                // skipped. A missing SEEK_POSITION extra reads as 0, and both the bar and the text
                // then show the start.
                if (this.activity.seekBar != null) {
                    final int intExtra2 = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(intExtra2);
                    this.activity.setCurrentTimeText(TimeFormatter.formatMillis(intExtra2));
                }
            }
            else if (!"com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev529694.app550333.broadcast.ERROR".equals(action)) {
                final String stringExtra2 = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
                // A null message leaves the current status text in place.
                if (stringExtra2 != null) {
                    this.activity.setStatusText(stringExtra2);
                }
            }
        }
    }
}
