/*
 * Copies audio service broadcasts into the list activity's views, but only while the service is
 * playing the same playlist as the activity; broadcasts about any other playlist are dropped
 * whole. State changes redraw the list, position updates move the seek bar and the elapsed-time
 * label, and errors replace the track title.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast17373$AudioServiceReceiver extends BroadcastReceiver
{
	final Podcast17373 activity;

	public Podcast17373$AudioServiceReceiver(Podcast17373 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (activity.isPlayingThisPlaylist())
		{
			if ("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATE");
				intent.getIntExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 0);
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED".equals(action))
			{
				// onStop clears seekBar, so position updates that arrive before the view is set
				// again change nothing.
				if (activity.seekBar != null)
				{
					// The position is in milliseconds and serves both as the seek bar progress
					// and, formatted by TimeFormatter, as the time label; the label view is looked
					// up once and cached on the activity.
					int position = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					String text = TimeFormatter.formatMillis(position);
					if (activity.timeCurrentView == null)
					{
						activity.timeCurrentView = (TextView) activity.findViewById(R.id.time_current);
					}
					if (activity.timeCurrentView != null)
					{
						activity.timeCurrentView.setText(text);
					}
				}
			}
			else if ("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
			}
			else if ("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.mivorio.dev529694.app550333.broadcast.ERROR".equals(action))
			{
				// setTrackTitle also stores the text in statusText, which the activity saves, so
				// the error message outlives a recreation.
				String text = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
				if (text != null)
				{
					activity.setTrackTitle(text);
				}
			}
		}
	}
}
