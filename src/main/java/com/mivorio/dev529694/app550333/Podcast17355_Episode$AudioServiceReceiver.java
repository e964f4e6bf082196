/*
 * Relays the audio service's playback broadcasts to the episode activity. State changes switch the
 * play and pause controls, position updates move the seek bar and store the position in the cache,
 * and track changes load the new track into the display. A state change is applied only when it
 * concerns the displayed track; otherwise the controls fall back to the stopped look with the play
 * button.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17355_Episode$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast17355_Episode episode;
    
    public Podcast17355_Episode$AudioServiceReceiver(Podcast17355_Episode episode) {
        this.episode = episode;
    }
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Get the action
		String action = intent.getAction();
		
		if ("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED".equals(action)) {
		    // Reset the controls if the state was changed
		    String state = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATE");
		    int playerType = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 0);
		    AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev529694.app550333.extra.CURRENT_ITEM");
            // All must hold: player type 2, a playlist, a current item in the extras, the
            // playlist's current index equal to the displayed track, and the broadcast item the
            // same as the playlist's current item.
            if (playerType == 2 && episode.playlist != null && currentItem != null && episode.playlist.getCurrentIndex() == episode.currentTrack && currentItem.isSameItem(episode.playlist.getCurrentItem())) {
                // STATE must name a PlayerState constant, since Enum.valueOf throws for anything
                // else.
                Podcast17355_Episode.applyPlaybackState(episode, PlayerState.valueOf(state));

                // Check to see if the playback state is "Playing"
                if (PlayerState.valueOf(state) == PlayerState.Playing) {
                	episode.updateGotoTrackItem();
                }
            } else {
            	// Reset the state of the UI
            	episode.resetProgress();
            	Podcast17355_Episode.showPlayButton(episode);
            	episode.startTimer();
            }			
		} else if ("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");
            // isNowPlaying compares the URI with the displayed track's URL, so positions reported
            // for other tracks are dropped.
            if (episode.isNowPlaying(uri)) {
                int seekPosition = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.SEEK_POSITION", 0);
    			if (episode.getSeekBar() != null) {
                	episode.seekBar.setProgress(seekPosition);
    				episode.setCurrentTimeText(TimeFormatter.formatMillis(seekPosition));
    			}
                if (episode.audioCache != null) {
                    // Storing the position lets restoreSavedProgress and syncProgress put the bar
                    // back later.
                    episode.audioCache.setProgress(uri, seekPosition);
                }
            }
		} else if ("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// Nothing to update for the now playing text
		} else if ("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED".equals(action)) {
			// Only an index that differs from the shown one reloads, so the displayed track is not
			// redrawn.
			int trackIndex = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", -1);
			
			// Load the new track if it differs from the displayed one
			if (trackIndex != episode.currentTrack) {
				Podcast17355_Episode.showTrack(episode, trackIndex);
			}
		} else if ("com.mivorio.dev529694.app550333.broadcast.ERROR".equals(action)) {
            // The error status is shown only while the audio service is bound.
            if (episode.audioService != null) {
            	Podcast17355_Episode.displayStatus(episode, CacheStatus.ERROR);
            }
        }
	}
}
