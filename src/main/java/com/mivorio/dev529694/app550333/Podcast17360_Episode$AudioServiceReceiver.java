/*
 * Keeps the episode screen in step with the audio playback service's broadcasts. A state change is
 * applied only when it comes from player type 2, the playlist's current index is the episode's
 * shown track, and the broadcast item is that same playlist item. Otherwise the controls are reset
 * to the idle look. Position broadcasts move the seek bar and store the position in the cache.
 * Track changes load the new track, and errors show the error status while the service is bound.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17360_Episode$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * Keeps the activity so the callbacks can drive its views and read its service and playlist
	 * fields.
	 */
	public Podcast17360_Episode$AudioServiceReceiver(Podcast17360_Episode episode) {
		super();
		this.episode = episode;
	}

	/**
	 * Registered by the episode in onStart and unregistered in onStop, so it only runs while the
	 * screen is visible.
	 */
	@Override
	public void onReceive(Context context, Intent intent){
        String action = intent.getAction();
        if("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED".equals(action)){
            String stateName = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATE");
            // Defaults to 0, so a broadcast without PLAYER_TYPE never counts as this screen's
            // player.
            int playerType = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 0);
            com.mivorio.dev529694.app550333.AudioItem audioItem = (com.mivorio.dev529694.app550333.AudioItem)intent.getParcelableExtra("com.mivorio.dev529694.app550333.extra.CURRENT_ITEM");
            boolean hasSameItem = false;
            if(playerType == 2){
                // Checks playlist and item for null first, so the comparisons below can call
                // methods on both safely.
                boolean itemFound = episode.playlist != null && audioItem != null ? true : false;
                if(itemFound && episode.playlist.getCurrentIndex() == episode.currentTrack && audioItem.isSameItem(episode.playlist.getCurrentItem()))
                    hasSameItem = true;
            }
            if(hasSameItem){
                // stateName must name a PlayerState constant. PlayerState.valueOf throws for an
                // unknown name and for null. Play buttons switch to the pause look only in the
                // Playing state.
                episode.updatePlayButtonsVisibility(PlayerState.valueOf(stateName) == PlayerState.Playing);
                if(PlayerState.valueOf(stateName) == PlayerState.Playing){
                	episode.updateSeekBar();
                	episode.stopBlinking();
                	// getStatusOr prefers what the cache reports. A cached DOWNLOADED status stays
                	// on screen, and PLAYING appears only when the cache answers NONE or isn't
                	// bound.
                	episode.setStatus(episode.getStatusOr(episode.getCurrentFile(), CacheStatus.PLAYING));
                } else
                if(PlayerState.valueOf(stateName) == PlayerState.Paused){
                	// Paused is the only state that starts the blinking time display. All the
                	// other branches stop it.
                	episode.startBlinking();
                	episode.setStatus(CacheStatus.PAUSED);
                } else
                if(PlayerState.valueOf(stateName) == PlayerState.Stopped){
                	episode.resetSeekBar();
                	episode.stopBlinking();
                	episode.setStatus(episode.getStatusOr(episode.getCurrentFile(), CacheStatus.STOPPED));
                } else
                if(PlayerState.valueOf(stateName) == PlayerState.Preparing){
                	// "Buffering" appears only for a downloadable item that isn't cached. If the
                	// cache isn't bound, isCached stays false, so buffering is still shown.
                	episode.stopBlinking();
                    if(episode.playlist != null){
                        AudioItem nextItem = episode.playlist.getItem(episode.currentTrack);
                        if(nextItem != null && nextItem.isDownloadable()){
                            boolean isCached = false;
                            if(episode.audioCache != null)
                                isCached = episode.audioCache.isDownloaded(nextItem.getUri());
                            if(!isCached)
                                episode.setStatusText(episode.getString(R.string.buffering));
                        }
                    }
                }
                // Runs after the state branches so the "go to current track" item matches the
                // now-playing track.
                if(PlayerState.valueOf(stateName) == PlayerState.Playing)
                    episode.updateGotoMenuItem();
            } else{
            	// A broadcast about another player, track or item leaves this screen looking idle:
            	// seek bar at zero, play button shown, no blinking.
            	episode.resetSeekBar();
            	episode.updatePlayButtonsVisibility(false);
            	episode.stopBlinking();
            }
        } else
        if("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED".equals(action)){
            String file = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");
            // isCurrentFile rejects null and empty names, so a broadcast without FILE changes
            // nothing.
            if(episode.isCurrentFile(file)){
                // The position is in milliseconds, since it is formatted with formatMillis. It
                // defaults to 0 when missing.
                int position = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.SEEK_POSITION", 0);
                if(episode.getSeekBar() != null){
                	episode.seekBar.setProgress(position);
                	episode.setCurrentTimeText(TimeFormatter.formatMillis(position));
                }
                // Saving each position in the cache lets restoreSavedPosition show it when the
                // track is opened again.
                if(episode.audioCache != null)
                	episode.audioCache.setProgress(file, position);
            }
        } else
        if(!"com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)){
            // A track change reloads only when the index differs from the shown one, so repeated
            // broadcasts don't redraw the screen. ERROR shows the error status only while the
            // service is bound.
            if("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED".equals(action)){
                int newTrack = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", -1);
                if(newTrack != episode.currentTrack)
                	episode.loadTrack(newTrack);
            } else
            if("com.mivorio.dev529694.app550333.broadcast.ERROR".equals(action) && episode.audioService != null)
            	episode.setStatus(CacheStatus.ERROR);
        }
    }

	/**
	 * Owning activity, set once in the constructor.
	 */
	final Podcast17360_Episode episode;
}
