/*
 * Turns audio service broadcasts into updates of the episode screen's play/pause buttons, seek
 * bar, elapsed time, status line and saved progress. A STATE_CHANGED broadcast is applied fully
 * only when three things hold: the player type is 2, the broadcast's item is the playlist's
 * current item, and the playlist's current index is the track on screen. Any other state change
 * resets the seek bar and shows the play button. POSITION_CHANGED moves the seek bar and stores
 * the progress per URI in the cache service. TRACK_CHANGED switches the shown track, and ERROR
 * sets the error status while an audio service is bound. NOW_PLAYING_TEXT_CHANGED passes through
 * with no effect.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17369_Episode$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Screen this receiver updates; set once by the constructor.
     */
    final Podcast17369_Episode episode;
    
    public Podcast17369_Episode$AudioServiceReceiver(final Podcast17369_Episode episode) {
        super();
        this.episode = episode;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED".equals(action)) {
            // PlayerState.valueOf below throws on a null or unknown STATE extra, so a matching
            // broadcast must carry a valid state name.
            final String stringExtra = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATE");
            final int intExtra = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 0);
            final AudioItem audioItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev529694.app550333.extra.CURRENT_ITEM");
            // A missing PLAYER_TYPE reads as 0 and fails the first test, which sends the broadcast
            // to the idle branch.
            if (intExtra == 2 && this.episode.playlist != null && audioItem != null && this.episode.playlist.getCurrentIndex() == this.episode.currentTrack && audioItem.isSameItem(this.episode.playlist.getCurrentItem())) {
                final PlayerState stateFlag = PlayerState.valueOf(stringExtra);
                this.episode.setPlayingButtons(stateFlag == PlayerState.Playing);
                if (stateFlag == PlayerState.Playing) {
                    this.episode.updateProgress();
                    this.episode.startTicker();
                    // statusOrDefault keeps a cache status such as STREAMING. PLAYING is used only
                    // when the cache reports NONE or is not bound.
                    this.episode.updateStatus(this.episode.statusOrDefault(this.episode.getCurrentUri(), CacheStatus.PLAYING));
                }
                else if (stateFlag == PlayerState.Paused) {
                    this.episode.stopTicker();
                    this.episode.updateStatus(CacheStatus.PAUSED);
                }
                else if (stateFlag == PlayerState.Stopped) {
                    // Stopped clears the seek bar to 0 and "0:00" but keeps the ticker running, as
                    // showTrack does for the same state.
                    this.episode.resetSeekBar();
                    this.episode.startTicker();
                    this.episode.updateStatus(this.episode.statusOrDefault(this.episode.getCurrentUri(), CacheStatus.STOPPED));
                }
                else if (stateFlag == PlayerState.Preparing) {
                    this.episode.startTicker();
                    if (this.episode.playlist != null) {
                        final AudioItem item = this.episode.playlist.getItem(this.episode.currentTrack);
                        // Buffering is shown only for a downloadable item that is not in the
                        // cache, i.e. one being played from the network.
                        if (item != null && item.isDownloadable() && (this.episode.cacheService == null || !this.episode.cacheService.isDownloaded(item.getUri()))) {
                            this.episode.setStatusMessage(this.episode.getString(R.string.buffering));
                        }
                    }
                }
                // Runs after the state branches so the go-to-current-track menu item reflects the
                // playing track.
                if (stateFlag == PlayerState.Playing) {
                    this.episode.updateGotoItem();
                }
            }
            else {
                // A broadcast for another player type, item or track leaves this screen showing
                // idle controls.
                this.episode.resetSeekBar();
                this.episode.setPlayingButtons(false);
                this.episode.startTicker();
            }
        }
        else if ("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED".equals(action)) {
            final String stringExtra2 = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");
            // isCurrentTrack rejects null and empty names, so a POSITION_CHANGED without FILE is
            // ignored.
            if (this.episode.isCurrentTrack(stringExtra2)) {
                final int intExtra2 = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.SEEK_POSITION", 0);
                // getSeekBar fills the seekBar field by lookup, which makes the direct field
                // access safe.
                if (this.episode.getSeekBar() != null) {
                    this.episode.seekBar.setProgress(intExtra2);
                    this.episode.setCurrentTime(TimeFormatter.formatMillis(intExtra2));
                }
                if (this.episode.cacheService != null) {
                    // Stores the position per URI, so updateSavedPosition and updateProgress can
                    // restore it later.
                    this.episode.cacheService.setProgress(stringExtra2, intExtra2);
                }
            }
        }
        else if (!"com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            if ("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED".equals(action)) {
                final int intExtra3 = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", -1);
                // -1 is used when the extra is missing. The track is redrawn only when the index
                // differs from the one already shown.
                if (intExtra3 != this.episode.currentTrack) {
                    this.episode.showTrack(intExtra3);
                }
            }
            else if ("com.mivorio.dev529694.app550333.broadcast.ERROR".equals(action) && this.episode.audioService != null) {
                this.episode.updateStatus(CacheStatus.ERROR);
            }
        }
    }
}
