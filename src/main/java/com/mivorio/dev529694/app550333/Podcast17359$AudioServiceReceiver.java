/*
 * Redraws the Podcast17359 list when the audio service reports a player state change for the
 * playlist this activity shows.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Every broadcast is ignored unless the service is playing this activity's playlist, so another
 * list's state never redraws this list.
 */
public class Podcast17359$AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * Owning activity; its playlist and audioService are read on each broadcast.
	 */
	final Podcast17359 podcast;
	
	public Podcast17359$AudioServiceReceiver(Podcast17359 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// isPlayingPlaylist is false while the service or the playlist is null, so broadcasts that
		// arrive before binding or loading are dropped.
		if (podcast.isPlayingPlaylist()) {
			if ("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED".equals(action)) { 
				String state = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 0);
				// A null adapter, before the list is first filled, skips the redraw.
				BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED".equals(action)) { 
			} else if ("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) { 
			} else if ("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED".equals(action)) { 
			} else if ("com.mivorio.dev529694.app550333.broadcast.ERROR".equals(action)) { 
			}
		}
	}
}
