/*
 * Mirrors audio-service broadcasts into the Podcast17372 activity's playback controls, but only
 * while the service is playing the same playlist the activity shows. State changes redraw the list
 * rows, position updates move the seek bar and the current-time text, and errors replace the track
 * title with the error message.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast17372$AudioServiceReceiver extends BroadcastReceiver {
	
	final Podcast17372 activity;

	public Podcast17372$AudioServiceReceiver(Podcast17372 podcast17372)
    {
        super();
        activity = podcast17372;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // isPlayingPlaylist is false while the service is unbound or the activity has no playlist,
        // so every broadcast is dropped until both exist.
        if(activity.isPlayingPlaylist())
        {
            if("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED".equals(action))
            {
                intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATE");
                intent.getIntExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 0);
                BaseAdapter rowAdapter = (BaseAdapter)activity.getListAdapter();
                if(rowAdapter != null)
                    rowAdapter.notifyDataSetChanged();
            } else
            if("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED".equals(action))
            {
                // Position updates are skipped while seekBar is null; onStop sets it to null.
                if(activity.seekBar != null)
                {
                    // One position value drives both the seek bar progress and the formatted time
                    // text, so the two stay in step.
                    int seekPosition = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    // The time view is looked up lazily and cached in the activity field for later
                    // updates.
                    if(activity.timeView == null)
                        activity.timeView = (TextView)activity.findViewById(R.id.time_current);
                    if(activity.timeView != null)
                        activity.timeView.setText(TimeFormatter.formatMillis(seekPosition));
                }
            } else
            if(!"com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)
                    && !"com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev529694.app550333.broadcast.ERROR".equals(action))
            {
                String message = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
                // setTrackTitle also stores the message in statusText, which onSaveInstanceState
                // keeps across recreation.
                if(message != null)
                    activity.setTrackTitle(message);
            }
        }
    }
}
