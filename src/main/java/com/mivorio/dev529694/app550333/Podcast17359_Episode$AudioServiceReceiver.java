/*
 * Mirrors the audio service's broadcasts onto the episode screen: play/pause controls, seek bar,
 * time labels, status text and the go-to-current-track menu item. For STATE_CHANGED, the
 * activity's UI shows the new state only if the broadcast's item is the track this screen shows.
 * Any other state broadcast resets the screen to a stopped look. Position, track-change and error
 * broadcasts each update the matching part of the activity through its package-visible fields and
 * methods. The activity registers this receiver in onStart and removes it in onStop.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17359_Episode$AudioServiceReceiver extends BroadcastReceiver {
    public Podcast17359_Episode$AudioServiceReceiver(final Podcast17359_Episode activity) {
		this.activity = activity;
	}

	final Podcast17359_Episode activity;
	
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED".equals(action)) {
    	    String playbackStateString = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATE");
    	    // A missing PLAYER_TYPE reads as 0, which never passes the check for 2, the value the
    	    // activity puts on its own START and PLAY intents.
    	    int playerType = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 0);
    	    AudioItem audioItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev529694.app550333.extra.CURRENT_ITEM");

    		// Five conditions must all hold: the player type is 2, a playlist is loaded, the
    		// broadcast carries an item, the playlist's current index equals the shown trackIndex,
    		// and that item is the playlist's current item. For example, if the playlist's current
    		// index is 3 while the screen shows track 1, the else branch runs instead.
    		if (playerType == 2 && activity.playlist != null && audioItem != null && activity.playlist.getCurrentIndex() == activity.trackIndex && audioItem.isSameItem(activity.playlist.getCurrentItem())) {
	            activity.setControlMode(PlayerState.valueOf(playbackStateString) == PlayerState.Playing);
	    	    
	    		// PlayerState.valueOf requires the STATE extra to be a constant name; a missing
	    		// extra makes valueOf throw NullPointerException.
	    		if (PlayerState.valueOf(playbackStateString) == PlayerState.Playing) {
	    	        activity.syncPlaybackUi();
	    	        activity.showPlayingUi();
	    	        
	    	    	// A cache status other than NONE takes priority. For example, a file the cache
	    	    	// reports as DOWNLOADED keeps that label while it plays.
	    	    	CacheStatus status = activity.resolveStatus(activity.getCurrentFileUri(), CacheStatus.PLAYING);
	    	    	activity.updateStatus(status);
	        	}
	    		else if (PlayerState.valueOf(playbackStateString) == PlayerState.Paused) {
	    			activity.showPausedUi();
	    			activity.updateStatus(CacheStatus.PAUSED);
	        	}
	    		else if (PlayerState.valueOf(playbackStateString) == PlayerState.Stopped) {
	        		activity.resetProgress();
	        		activity.showPlayingUi();
	    	    	CacheStatus status = activity.resolveStatus(activity.getCurrentFileUri(), CacheStatus.STOPPED);
	            	
	    	    	activity.updateStatus(status);
	        	}
	        	else if (PlayerState.valueOf(playbackStateString) == PlayerState.Preparing) {
	        		activity.showPlayingUi();
	        	    
	        	    // The buffering text only replaces the status when the item is downloadable
	        	    // and is not already downloaded in the cache, or when the cache service is not
	        	    // bound.
	        	    if (activity.playlist != null) {
	    	    		AudioItem item = activity.playlist.getItem(activity.trackIndex);
	    	    		if (item != null && item.isDownloadable() && (activity.cacheService == null || !activity.cacheService.isDownloaded(item.getUri()))) {
	    	    			activity.setStatusText(activity.getString(R.string.buffering));
	    	    		}
	        	    }
	        	}

	    	    // Checked after the state branches so the go-to menu item is only re-evaluated
	    	    // when playback has started.
	    	    if (PlayerState.valueOf(playbackStateString) == PlayerState.Playing)
	    	    	activity.updateGotoMenuItem();
    		}
    		else {
    			// Covers both another player type and another track, so this screen's controls
    			// return to their play state with progress at 0:00.
    			activity.resetProgress();
    			activity.setControlMode(false);
    			activity.showPlayingUi();
    		}
        }
        else if ("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED".equals(action)) {
    	    String uri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");
    		// isCurrentTrack rejects null or empty URIs, so position updates without a FILE extra
    		// are dropped.
    		if (activity.isCurrentTrack(uri)) {
        	    int position = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.SEEK_POSITION", 0);
    
        	    // getSeekBar assigns activity.seekBar on a successful lookup, which is why the
        	    // field can be used directly inside this block.
        	    if (activity.getSeekBar() != null) {
        	    	activity.seekBar.setProgress(position);
        	    	activity.setCurrentTimeText(TimeFormatter.formatMillis(position));
        	    }
        	    
        	    // The position is stored in the cache even when the seek bar is missing, so
        	    // restoreProgress and syncPlaybackUi can restore it later.
        	    if (activity.cacheService != null)
       				activity.cacheService.setProgress(uri, position);
    	    }
        }
        else if ("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        	// Now-playing text changes are ignored on this screen
        }
        else if ("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED".equals(action)) {
    	    int trackIndex = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", -1);
    	    // A missing TRACK_INDEX reads as -1. The screen only switches when the index differs
    	    // from the one already shown, so repeats for the same track cause no redraw.
    	    if (trackIndex != activity.trackIndex)
    	    	activity.showTrack(trackIndex);
        }
        else if ("com.mivorio.dev529694.app550333.broadcast.ERROR".equals(action)) {
    			// The error status is only shown while the audio service is bound.
    			if (activity.audioService != null) {
    				activity.updateStatus(CacheStatus.ERROR);
    			}
        }
    }
}
