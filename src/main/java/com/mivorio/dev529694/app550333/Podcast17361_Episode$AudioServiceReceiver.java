/*
 * Reacts to audio service broadcasts for the episode screen: playback state, position, track
 * changes and errors. A state change is applied only when it comes from player type 2, concerns
 * the playlist item the activity has loaded and the playlist's current index equals the shown
 * track. Any other state change resets the seek bar and shows the play button. Position updates
 * feed both the seek bar and the progress saved in the cache service.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17361_Episode$AudioServiceReceiver extends BroadcastReceiver {

    final Podcast17361_Episode episode;
    
    public Podcast17361_Episode$AudioServiceReceiver(Podcast17361_Episode episode) {
        this.episode = episode;
    }
    
    
    @Override
    public void onReceive(Context context, Intent intent) {
        
        String action = intent.getAction();
        
        if ("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 0);
            AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev529694.app550333.extra.CURRENT_ITEM");
            
            // All three conditions must hold: player type 2, the playlist's current index equal to
            // currentTrack, and the broadcast item the same as the playlist's current item.
            if (playerType == 2 && episode.playlist != null &&
                currentItem != null && episode.playlist.getCurrentIndex() == episode.currentTrack &&
                currentItem.isSameItem(episode.playlist.getCurrentItem())) {
                
                // STATE must be the exact name of a PlayerState constant, or valueOf throws.
                PlayerState playerState = PlayerState.valueOf(state);
                boolean isPlaying = (playerState == PlayerState.Playing);
                
                episode.updatePlayerButtons(isPlaying);
                
                if (playerState == PlayerState.Playing) {
                    episode.updateSeekBar();
                    episode.startBufferingIndicator();
                    String url = episode.getCurrentFileUrl();
                    // getTrackStatus returns the cache's status for the URL and falls back to
                    // PLAYING only when the cache reports NONE or is unbound.
                    CacheStatus status = episode.getTrackStatus(url, CacheStatus.PLAYING);
                    
                    episode.showStatus(status);
                } else if (playerState == PlayerState.Paused){
                    episode.stopBufferingIndicator();
                    
                    episode.showStatus(CacheStatus.PAUSED);
                } else if (playerState == PlayerState.Stopped) {
                    episode.resetSeekBar();
                    episode.startBufferingIndicator();
                    String url = episode.getCurrentFileUrl();
                    CacheStatus status = episode.getTrackStatus(url, CacheStatus.STOPPED);
                    episode.showStatus(status);
                } else if (playerState == PlayerState.Preparing) {
                    episode.startBufferingIndicator();
                    if (episode.playlist != null) {
                        AudioItem item = episode.playlist.getItem(episode.currentTrack);
                        if (item != null) {
                            if (item.isDownloadable()) {
                                // The buffering text appears only for downloadable items that are
                                // not yet in the cache.
                                if (episode.cacheService == null || !episode.cacheService.isDownloaded(item.getUri())) {
                                    episode.setStatusMessage(episode.getString(R.string.buffering));
                                }
                            }
                        }
                    }
                }
                // The goto-current menu item is refreshed only for the Playing state.
                if (PlayerState.valueOf(state) == PlayerState.Playing) {
                    episode.updateGotoItem();
                }
            } else {
                episode.resetSeekBar();
                episode.updatePlayerButtons(false);
                episode.startBufferingIndicator();
            }
        } else if ("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");
            
            // isCurrentFile rejects null and empty names, so position updates for other files are
            // dropped.
            if (episode.isCurrentFile(filename)) {
                // The position uses the seek bar's scale, which loadTrack sets to the duration in
                // seconds times 1000; a missing extra gives 0.
                int seekPosition = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.SEEK_POSITION", 0);
                
                if (episode.getSeekBar() != null) {
                    episode.seekBar.setProgress(seekPosition);
                    episode.setCurrentTimeText(TimeFormatter.formatMillis(seekPosition));
                }
                if (episode.cacheService != null) {
                    // The cache keeps the position per file, so updateSeekBar and updateProgress
                    // can show it later when the service is not on this track.
                    episode.cacheService.setProgress(filename, seekPosition);
                }
            }

        } else if ("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        } else if ("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED".equals(action)) {
            // A missing TRACK_INDEX gives -1; the track is reloaded only when it differs from the
            // one shown.
            int newTrack = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", -1);
            
            if (newTrack != episode.currentTrack) {
                episode.loadTrack(newTrack);
            }
        } else if ("com.mivorio.dev529694.app550333.broadcast.ERROR".equals(action)) {
            // Errors are shown only while the activity is bound to the audio service.
            if (episode.audioService != null) {
                episode.showStatus(CacheStatus.ERROR);
            }
        }
    }

}
