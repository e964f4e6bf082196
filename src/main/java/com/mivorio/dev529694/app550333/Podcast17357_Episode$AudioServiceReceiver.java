/*
 * Keeps the episode screen in step with broadcasts from the playback service. State changes are
 * applied only when they concern the track shown, in the player type this screen starts. Any other
 * state change resets the seek bar, shows the play button and starts the timer. Position updates
 * move the seek bar and are stored in the cache service, track changes switch the displayed track,
 * and errors set the status line.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17357_Episode$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast17357_Episode episode;

    public Podcast17357_Episode$AudioServiceReceiver(Podcast17357_Episode episode) {
        super();
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action;

        action = intent.getAction();
        if ("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED".equals(action)) {
            String s = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 0);
            AudioItem item = intent.getParcelableExtra("com.mivorio.dev529694.app550333.extra.CURRENT_ITEM");

            // All checks must hold: player type 2 (what this screen's PLAY intents carry), a
            // loaded playlist, the playlist's current index equal to the displayed trackIndex, and
            // the broadcast item matching the playlist's current item. Example: while the service
            // plays index 4 and index 2 is shown, the else branch runs.
            if (playerType == 2 && this.episode.playlist != null && item != null
                    && this.episode.playlist.getCurrentIndex() == this.episode.trackIndex
                    && item.isSameItem(this.episode.playlist.getCurrentItem())) {
                this.episode.applyPlayerState(PlayerState.valueOf(s));

                if (PlayerState.valueOf(s) == PlayerState.Playing) {
                    this.episode.updateGotoItem();
                }
            } else {
                this.episode.resetSeekBar();
                // false shows the play button and hides the pause button.
                this.episode.setPlayPauseVisible(false);
                this.episode.startProgressTimer();
            }
        } else if ("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED".equals(action)) {
            String file = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");

            if (this.episode.isCurrentUri(file)) {
                int pos = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.SEEK_POSITION", 0);

                if (this.episode.getSeekBar() != null) {
                    this.episode.seekBar.setProgress(pos);
                    this.episode.setCurrentTime(TimeFormatter.formatMillis(pos));
                }

                if (this.episode.cacheService != null) {
                    // Storing the position per URI lets refreshSeekPosition and updateSeekBar
                    // restore it the next time this track is shown.
                    this.episode.cacheService.setProgress(file, pos);
                }
            }
        } else if ("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            /* Do nothing */
        } else if ("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED".equals(action)) {
            int index = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", -1);

            // Skipping an index equal to trackIndex avoids redrawing the track already on screen.
            if (index != this.episode.trackIndex) {
                this.episode.showTrack(index);
            }
        } else if ("com.mivorio.dev529694.app550333.broadcast.ERROR".equals(action)) {
            if (this.episode.audioService != null) {
                this.episode.setStatusText(CacheStatus.ERROR);
            }
        }
    }
}
