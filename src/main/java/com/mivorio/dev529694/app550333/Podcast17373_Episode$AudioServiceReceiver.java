/*
 * Mirrors playback service broadcasts onto the episode screen. State changes are applied only when
 * they come from player type 2 for the same playlist position and item the episode shows; any
 * other state broadcast resets the seek bar and shows the play button. Position updates move the
 * seek bar and time label and are stored in the cache service as the resume point, and a track
 * change reloads the screen for the new index.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17373_Episode$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast17373_Episode episode;

    public Podcast17373_Episode$AudioServiceReceiver(Podcast17373_Episode episode) {
        super();
        this.episode = episode;
    }

    /**
     * Maps a state name to PlayerState, returning null for a null or unknown name instead of
     * throwing, so onReceive can drop unknown states with one check.
     */
    private static PlayerState toPlayerState(String name) {
        if (name == null) {
            return null;
        }
        try {
            return PlayerState.valueOf(name);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED".equals(action)) {
            // Update UI.
            String stateString = intent.getStringExtra(
                "com.mivorio.dev529694.app550333.extra.STATE");
            int playerType = intent.getIntExtra(
                "com.mivorio.dev529694.app550333.extra.PLAYER_TYPE",
                0);
            AudioItem currentItem =
                (AudioItem) intent.getParcelableExtra(
                    "com.mivorio.dev529694.app550333.extra.CURRENT_ITEM");
            // The broadcast counts as this screen's only if all hold: the player type extra is 2
            // (0 when missing), a playlist is loaded, the broadcast names a current item, the
            // playlist's current index equals the shown track, and that item matches the
            // playlist's current item.
            if (playerType == 2
                && episode.playlist != null
                && currentItem != null
                && episode.playlist.getCurrentIndex() == episode.currentTrack
                && currentItem.isSameItem(
                        episode.playlist.getCurrentItem())) {
                PlayerState state = toPlayerState(stateString);
                if (state == null) {
                    // Unknown state name, ignore.
                    return;
                }
                // Playing and Stopped prefer the cache's own status for the URL through
                // resolveStatus, showing PLAYING or STOPPED only when the cache reports NONE or is
                // unbound; Paused shows PAUSED whatever the cache holds.
                episode.updatePlayPauseButtons(state == PlayerState.Playing);
                // Figure out status to show based on cache and playback state.
                if (state == PlayerState.Playing) {
                    episode.updateSeekBar();
                    episode.resumeProgressUpdates();
                    episode.setStatusText(
                        episode.resolveStatus(episode.getCurrentUrl(), CacheStatus.PLAYING));
                } else if (state == PlayerState.Paused) {
                    episode.pauseProgressUpdates();
                    episode.setStatusText(CacheStatus.PAUSED);
                } else if (state == PlayerState.Stopped) {
                    episode.resetProgress();
                    episode.resumeProgressUpdates();
                    episode.setStatusText(
                        episode.resolveStatus(episode.getCurrentUrl(), CacheStatus.STOPPED));
                } else if (state == PlayerState.Preparing) {
                    // Preparing shows the buffering text only for a downloadable item the cache
                    // has not yet stored, so playback from the cache keeps its current status.
                    episode.resumeProgressUpdates();
                    // Don't show "Buffering..." when playing from cache.
                    if (episode.playlist != null) {
                        AudioItem currentItem2 =
                            episode.playlist.getItem(
                                episode.currentTrack);
                        if (currentItem2 != null) {
                            if (currentItem2.isDownloadable()) {
                                if (episode.cacheService == null
                                    || !episode.cacheService.isDownloaded(
                                        currentItem2.getUri())) {
                                    episode.setStatusMessage(episode.getString(R.string.buffering));
                                }
                            }
                        }
                    }
                }
                // Update menu if now playing.
                if (state == PlayerState.Playing) {
                    // The goto entry is refreshed only on Playing, since that is when the
                    // service's position in the playlist becomes settled.
                    episode.updateGotoItem();
                }
            } else {
                // Another track or player, reset state.
                episode.resetProgress();
                // Buttons show play, because the broadcast concerns a different track or player
                // than the one on screen.
                episode.updatePlayPauseButtons(false);
                episode.resumeProgressUpdates();
            }
        } else if ("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED".equals(action)) {
            // Save position back to cache.
            String uri = intent.getStringExtra(
                "com.mivorio.dev529694.app550333.extra.FILE");
            // isCurrentTrack rejects a null or empty URI, so position broadcasts without a FILE
            // extra are dropped.
            if (episode.isCurrentTrack(uri)) {
                // The position is in milliseconds, as formatMillis shows, and defaults to 0 when
                // missing; it is saved to the cache even when the seek bar cannot be found.
                int seekPosition = intent.getIntExtra(
                    "com.mivorio.dev529694.app550333.extra.SEEK_POSITION",
                    0);
                if (episode.getSeekBar() != null) {
                    episode.seekBar.setProgress(seekPosition);
                    episode.setCurrentTime(
                        TimeFormatter.formatMillis(seekPosition));
                }
                if (episode.cacheService != null) {
                    episode.cacheService.setProgress(uri, seekPosition);
                }
            }
        } else if ("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // Nothing to update for now playing text.
        } else if ("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED".equals(action)) {
            // A missing TRACK_INDEX extra yields -1; loadTrack runs only when the index differs
            // from the one shown.
            int trackIndex = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", -1);
            if (trackIndex != episode.currentTrack) {
                episode.loadTrack(trackIndex);
            }
        } else if ("com.mivorio.dev529694.app550333.broadcast.ERROR".equals(action)) {
            // Update UI.
            if (episode.audioService != null) {
                // Playback errors are shown only while the audio service is bound.
                episode.setStatusText(CacheStatus.ERROR);
            }
        }
    }
}
