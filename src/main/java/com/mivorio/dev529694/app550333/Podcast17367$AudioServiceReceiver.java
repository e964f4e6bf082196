/*
 * Updates the podcast list activity from playback service broadcasts, but only while that service
 * holds the activity's own playlist, as isPlayingPlaylist checks on every broadcast. State changes
 * redraw the list, and position changes move the seek bar and set the elapsed-time label. An error
 * replaces the track title with its message.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast17367$AudioServiceReceiver extends BroadcastReceiver
{

    public Podcast17367$AudioServiceReceiver(Podcast17367 podcast17367)
    {
        super();
        activity = podcast17367;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        // Drops broadcasts about any other playlist, and also every broadcast that arrives before
        // the service is bound, because isPlayingPlaylist needs both the service and a playlist.
        boolean flag = activity.isPlayingPlaylist();
        if(!flag)
            return;
if("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED".equals(s))
        {
            String s1 = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATE");
            int k = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 0);
            BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        } else
        if("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED".equals(s))
        {
            // onStop sets the seek bar to null, and position updates are then not shown at all.
            if(activity.seekBar != null)
            {
                int i = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.SEEK_POSITION", 0);
                activity.seekBar.setProgress(i);
                String time = TimeFormatter.formatMillis(i);
                // The time label is looked up on first use and kept in the activity field, so
                // later updates skip findViewById until onStop or a new instance.
                if(activity.timeCurrentView == null)
                    activity.timeCurrentView = (TextView)activity.findViewById(R.id.time_current);
                if(activity.timeCurrentView != null)
                    activity.timeCurrentView.setText(time);
            } else
            {
                Podcast17367 podcast17367 = activity;
            }
        } else
        if("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(s))
        {
            Podcast17367 podcast17367_1 = activity;
        } else
        if("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED".equals(s))
            ;
        else
        if("com.mivorio.dev529694.app550333.broadcast.ERROR".equals(s))
        {
            String s2 = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
            // Goes through setTrackTitle, which also stores the text as statusText, so the error
            // stays on screen after a configuration change.
            if(s2 != null)
                activity.setTrackTitle(s2);
        }
    }

    final Podcast17367 activity;
}
