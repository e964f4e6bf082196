/*
 * Reflects the audio service's playback broadcasts on the episode screen. A state change is
 * applied only when its player type is 2, a current item is attached, and the playlist's current
 * index and item match the track shown. Otherwise the screen returns to a stopped look with the
 * play button. Position broadcasts move the seek bar and store the position in the audio cache.
 * Track changes reload the screen for the new index.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17378_Episode$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast17378_Episode activity;

    public Podcast17378_Episode$AudioServiceReceiver(Podcast17378_Episode activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED".equals(action)) {
            String stateText = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 0);
            AudioItem currentItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev529694.app550333.extra.CURRENT_ITEM");
            // All five tests must pass. isSameItem compares the broadcast item with the playlist's
            // own current item, so an update about another playlist or track is not shown as this
            // track's state.
            if(playerType == 2 && this.activity.playlist != null && currentItem != null && this.activity.playlist.getCurrentIndex() == this.activity.currentTrack && currentItem.isSameItem(this.activity.playlist.getCurrentItem())) {
                Podcast17378_Episode.applyPlayerState(this.activity, PlayerState.valueOf(stateText));
                // STATE is parsed twice. A missing or unknown state name makes PlayerState.valueOf
                // throw.
                if(PlayerState.valueOf(stateText) == PlayerState.Playing) {
                    this.activity.updateGotoItem();
                }
            } else {
                // Another track, player or playlist is active, so the seek bar goes to 0:00 and
                // only the play button is shown.
                this.activity.resetProgress();
                Podcast17378_Episode.showPlayButton(this.activity);
                this.activity.startTicker();
            }
        } else if("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");
            if(this.activity.isCurrent(uri)) {
                int position = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.SEEK_POSITION", 0);
                // getSeekBar() looks up the view lazily on first use. After a non-null result the
                // field itself is safe to use.
                if(this.activity.getSeekBar() != null) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(TimeFormatter.formatMillis(position));
                }

                if(this.activity.audioCache != null) {
                    // Each position update is also written to the cache, so restoreProgress can
                    // restore it after the screen is rebuilt.
                    this.activity.audioCache.setProgress(uri, position);
                }
            }
        } else if(!"com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            if("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED".equals(action)) {
                // A missing TRACK_INDEX gives -1. Nothing is reloaded when the index equals the
                // track already shown.
                int track = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", -1);
                if(track != this.activity.currentTrack) {
                    Podcast17378_Episode.showTrack(this.activity, track);
                }
            } else if("com.mivorio.dev529694.app550333.broadcast.ERROR".equals(action) && this.activity.audioService != null) {
                Podcast17378_Episode.showStatus(this.activity, CacheStatus.ERROR);
            }
        }

    }
}
