/*
 * Updates the episode screen from audio service broadcasts about player state, playback position,
 * track changes and errors. A state change is applied only when it comes from player type 2 and
 * concerns the same item, at the same playlist index, that the screen shows. Any other state
 * change resets the seek bar and shows the play button. Position updates refresh the seek bar and
 * the time text, and they are also stored in the cache service, which is how the screen restores
 * the position later.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the audio service
 */
public class Podcast17365_Episode$AudioServiceReceiver extends BroadcastReceiver {
	
	final Podcast17365_Episode episode;

	public Podcast17365_Episode$AudioServiceReceiver(Podcast17365_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATE");
            // The default is 0 when the extra is missing, and 0 never passes the player type 2
            // test below.
            int playerType = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 0);
            AudioItem playingItem = intent.getParcelableExtra("com.mivorio.dev529694.app550333.extra.CURRENT_ITEM");

            // Both the playlist's current index and its current item must match. A broadcast about
            // a different item therefore falls to the reset branch even when the index agrees.
            if ((playerType == 2) && (episode.playlist != null && playingItem != null && episode.playlist.getCurrentIndex() == episode.trackIndex && playingItem.isSameItem(episode.playlist.getCurrentItem()))) {
                // Enum.valueOf throws NullPointerException when the STATE extra is missing, and
                // IllegalArgumentException when the text names no PlayerState.
                PlayerState playerState = PlayerState.valueOf(state);
                episode.updatePlayPauseButtons(playerState == PlayerState.Playing);
                if (playerState == PlayerState.Playing) {
                    episode.updateSeekBar();
                    episode.showPlaybackTime();
                    // A status stored in the cache, such as DOWNLOADED, wins over PLAYING. PLAYING
                    // is used only when the cache reports NONE or is not bound.
                    episode.updateStatusText(episode.statusOrDefault(episode.getCurrentUri(), CacheStatus.PLAYING));
                }
                else if (playerState == PlayerState.Paused) {
                    // The indicator's start is called here, and its pause is called in
                    // showPlaybackTime.
                    episode.hideBufferingIndicator();
                    episode.updateStatusText(CacheStatus.PAUSED);
                }
                else if (playerState == PlayerState.Stopped) {
                    episode.resetSeekBar();
                    episode.showPlaybackTime();
                    episode.updateStatusText(episode.statusOrDefault(episode.getCurrentUri(), CacheStatus.STOPPED));
                }
                else if (playerState == PlayerState.Preparing) {
                    episode.showPlaybackTime();
                    // Show a buffering message while a track that is not downloaded is being prepared
                    if (episode.playlist != null) {
                        AudioItem currentItem = (AudioItem)episode.playlist.getItem(episode.trackIndex);
                        if (currentItem != null && currentItem.isDownloadable()) {
                            // An unbound cache service counts as not downloaded, so the buffering
                            // text is shown in that case too.
                            if (episode.cacheService == null || !episode.cacheService.isDownloaded(currentItem.getUri())) {
                                episode.setStatusText(episode.getString(R.string.buffering));
                            }
                        }
                    }
                }
                if (PlayerState.valueOf(state) == PlayerState.Playing) {
                    episode.updateGotoMenuItem();
                }
            }
            else {
                // Erase the seek position because it doesn't apply anymore
                episode.resetSeekBar();
                episode.updatePlayPauseButtons(false);
                episode.showPlaybackTime();
            }
        }
        else if ("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED".equals(action)) {
            // File currently playing
            String fileUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");
            // isCurrentTrack is false for a null or empty URI, so a broadcast without FILE changes
            // nothing.
            if (episode.isCurrentTrack(fileUri)) {
                // The position is in milliseconds. It is formatted with formatMillis, and it
                // matches the seek bar maximum that showTrack sets as the duration in seconds
                // times 1000.
                int currentPosition = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.SEEK_POSITION", 0);
                if (episode.getSeekBar() != null) {
                    episode.seekBar.setProgress(currentPosition);
                    episode.setCurrentTime(TimeFormatter.formatMillis(currentPosition));
                }
                if (episode.cacheService != null) {
                    // Storing the position lets updateProgressFromCache and updateSeekBar restore
                    // it after the screen restarts or another track is viewed.
                    episode.cacheService.setProgress(fileUri, currentPosition);
                }
            }
        }
        else if ("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // Nothing to do for now-playing text changes
        }
        else if ("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED".equals(action)) {
            int trackIndex = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", -1);
            // The default is also -1 when the extra is missing. The screen redraws only when the
            // announced index differs from the one shown, which avoids redrawing the same track.
            if (trackIndex != episode.trackIndex) {
                episode.showTrack(trackIndex);
            }
        }
        else if ("com.mivorio.dev529694.app550333.broadcast.ERROR".equals(action)) {
            // The error status is shown only while the audio service is bound. After onStop clears
            // the reference, errors are ignored here.
            if (episode.audioService != null) {
                episode.updateStatusText(CacheStatus.ERROR);
            }
        }
    }
}
