/*
 * Keeps the episode screen in step with broadcasts from the audio playback service. A
 * STATE_CHANGED broadcast drives the play and pause buttons, seek bar, progress timer and status
 * text only when it concerns this exact track; otherwise the display is reset to a stopped, zeroed
 * look. POSITION_CHANGED moves the seek bar and stores the position in the cache service.
 * TRACK_CHANGED switches the shown track, and ERROR shows an error status while the audio service
 * is bound.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17366_Episode$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Episode screen whose package-visible fields and methods every branch reads and updates.
	 */
	final Podcast17366_Episode episode;
	
	public Podcast17366_Episode$AudioServiceReceiver(Podcast17366_Episode episode) {
		this.episode = episode;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
    	
    	String action = intent.getAction();
		if ("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED".equals(action)) {
    		String stateName = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATE");
    		int playerType = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 0);
    		AudioItem item = (AudioItem) intent.getParcelableExtra("com.mivorio.dev529694.app550333.extra.CURRENT_ITEM");
		    // All conditions must hold: player type 2, a playlist, an item, the playlist's current
		    // index equal to the shown trackIndex, and the same item. For example, with trackIndex
		    // 3 and the playlist's current index 5, the broadcast counts as another file.
		    boolean isSameFile = (playerType == 2 && episode.playlist != null && item != null && episode.playlist.getCurrentIndex() == episode.trackIndex && item.isSameItem(episode.playlist.getCurrentItem()));
		    if (isSameFile) {
    		    // valueOf throws if the STATE extra is missing or is not an exact PlayerState
    		    // constant name.
    		    PlayerState state = PlayerState.valueOf(stateName);
                boolean playing = (state == PlayerState.Playing);
		        episode.updatePlayPauseButtons(playing);
		        
		        if (state == PlayerState.Playing) {
			        episode.updateSeekBar();
			        episode.startProgressTimer();
			        // statusOr keeps the status the cache records for this URI, such as
			        // DOWNLOADED. It falls back to PLAYING only when the cache reports NONE or is
			        // unbound.
			        episode.showStatus(episode.statusOr(episode.getCurrentUri(), CacheStatus.PLAYING));
		        } else if (state == PlayerState.Paused) {
			        episode.stopProgressTimer();
			        episode.showStatus(CacheStatus.PAUSED);
		        } else if (state == PlayerState.Stopped) {
    	            // Reset display
		    	    episode.resetProgress();
		            episode.startProgressTimer();
			        episode.showStatus(episode.statusOr(episode.getCurrentUri(), CacheStatus.STOPPED));
		        } else if (state == PlayerState.Preparing) {
		    	    episode.startProgressTimer();
			        if (episode.playlist != null) {
				        AudioItem currentItem = episode.playlist.getItem(episode.trackIndex);
				        if (currentItem != null) {
				        	// Buffering is shown only for a downloadable item that is not yet in
				        	// the cache. With no cache service bound, the file is treated as not
				        	// downloaded.
				        	if (currentItem.isDownloadable()) {
							    if (episode.cacheService == null || !episode.cacheService.isDownloaded(currentItem.getUri())) {
						    	    String bufferingText = episode.getString(R.string.buffering);
				        	        episode.showStatusMessage(bufferingText);
							    }
				        	}
			            }
				    }
		        }
		        
		        // The goto-current-track menu item is re-evaluated only when playback starts.
		        if (PlayerState.valueOf(stateName) == PlayerState.Playing) {
			        episode.updateGotoMenuItem();
		        }
            } else {
	            // A broadcast about another track or player leaves this screen at position 0 with
	            // the play button shown.
	            episode.resetProgress();
	            episode.updatePlayPauseButtons(false);
		        episode.startProgressTimer();
    	    }
        } else if ("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED".equals(action)) {
    	    String fileName = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");
    	    // isCurrentFile rejects null and empty names, so a broadcast without the FILE extra is
    	    // ignored.
    	    if (episode.isCurrentFile(fileName)) {
    		    int seekPosition = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.SEEK_POSITION", 0);
    		    // getSeekBar finds and caches the view in seekBar, which the next line then reads
    		    // directly.
    		    if (episode.getSeekBar() != null) {
			        episode.seekBar.setProgress(seekPosition);
			        episode.setCurrentTimeText(TimeFormatter.formatMillis(seekPosition));
    		    }
    		    if (episode.cacheService != null) {
    		        // Storing the position lets refreshSavedProgress and updateSeekBar restore it
    		        // later, when the service is not prepared on this track.
    		        episode.cacheService.setProgress(fileName, seekPosition);
    		    }
    	    }
        } else if (!"com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            if ("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED".equals(action)) {
    	        int nextIndex = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", -1);
    	        // -1 is the default when the extra is missing. showTrack is called only when the
    	        // new index differs from the one shown.
    	        if (nextIndex != episode.trackIndex) {
    	    	    episode.showTrack(nextIndex);
    	        }
            } else if ("com.mivorio.dev529694.app550333.broadcast.ERROR".equals(action)) {
	            if (episode.audioService != null) {
    	            episode.showStatus(CacheStatus.ERROR);
		        }
    	    }
        }
    }
}
