package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.SeekBar;

/**
 * Keeps the seek bar, buttons and status in step with AudioService broadcasts while the screen is
 * started.
 */
public class Podcast17374_Episode$AudioServiceReceiver extends BroadcastReceiver
{
	final Podcast17374_Episode activity;

	public Podcast17374_Episode$AudioServiceReceiver(Podcast17374_Episode episode) {
		activity = episode;
	}

	@Override
    public void onReceive(Context context, Intent intent)
    {
		String action = intent.getAction();
		
		if ("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED".equals(action))
		{
			String stateStr = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATE");
			
			//if the status is for the playlist player and this activity's playlist and the player has a matching current item, update the UI accordingly
			int playerType = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 0);
			AudioItem currentItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev529694.app550333.extra.CURRENT_ITEM");

			// Only broadcasts with player type 2, the type this screen sends in its own START and
			// PLAY intents, count. The playlist's current index must be the shown track, and the
			// broadcast item must match it.
			if (playerType == 2 && activity.playlist != null && currentItem != null && activity.playlist.getCurrentIndex() == activity.currentTrack && currentItem.isSameItem(activity.playlist.getCurrentItem()))
			{
				// valueOf throws when STATE is missing or not a PlayerState name.
				activity.onPlayerStateChanged(PlayerState.valueOf(stateStr));
				
				//refresh the menu options in case we can enable now that the file seems to be valid
				if (PlayerState.valueOf(stateStr) == PlayerState.Playing) activity.updateMenuVisibility();
			}
			else
			{
	       		// Any other state change means the shown track is not the one playing, so its
	       		// controls return to the stopped look.
	       		activity.resetProgress();
	       		
        		activity.updatePlaybackButtons(false);
        		activity.startTimer();
			}
		}
		else if ("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED".equals(action))
		{
			//NOTE this is the seek position, not the volume position...
			String file = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");
			
			if (activity.isCurrentTrack(file))
			{
	    		// Milliseconds. The position is also written to the cache so showTrack can restore
	    		// it later.
	    		int position = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.SEEK_POSITION", 0);
	        	
	    		SeekBar seekBar = activity.getSeekBar();
	    		
	        	if (seekBar != null)
	        	{
	        		seekBar.setProgress(position);
	        		activity.setCurrentTime(TimeFormatter.formatMillis(position));
	        	}
	        	
				//update the cache with current progress
				if (activity.cacheService != null)
				{
					activity.cacheService.setProgress(file, position);
				}
			}
		}
		else if ("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		{
			//ignored on this screen
		}
		else if ("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED".equals(action))
		{
    		int newTrackIndex = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", -1);
    		
    		if (newTrackIndex != activity.currentTrack)
    	    {
    			// -1 is passed on too. showTrack ignores an index that has no item.
    			activity.showTrack(newTrackIndex); //track is valid or bogus, either way show it
    	    }
		}
		else if ("com.mivorio.dev529694.app550333.broadcast.ERROR".equals(action))
		{
			if (activity.audioService != null)
			{
    	        activity.showStatus(CacheStatus.ERROR);
			}
		}
    }
}
