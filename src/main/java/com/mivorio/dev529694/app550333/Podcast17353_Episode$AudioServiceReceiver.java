/*
 * Turns playback broadcasts from the audio service into updates on a Podcast17353_Episode:
 * play/pause buttons, seek bar, elapsed time, progress ticker and status text. State changes are
 * applied only when they concern player type 2 and the very track the episode shows; any other
 * state change resets the screen to a stopped look. Position updates are also written into the
 * cache service, where showTrack and setupSeekBar later read them back.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17353_Episode$AudioServiceReceiver extends BroadcastReceiver
{
    final Podcast17353_Episode episode;

    public Podcast17353_Episode$AudioServiceReceiver(final Podcast17353_Episode episode) {
       super();
        this.episode = episode;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED".equals(action)) {
            final String state = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATE");
            final int playerType = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 0);
            final AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev529694.app550333.extra.CURRENT_ITEM");
            // All five conditions must hold: player type 2, a loaded playlist, a current item in
            // the broadcast, the playlist's current index equal to the shown track, and that item
            // matching the playlist's current one. Viewing track 3 while track 5 plays fails the
            // index test and falls to the else branch.
            if (playerType == 2 && this.episode.playlist != null && currentItem != null && this.episode.playlist.getCurrentIndex() == this.episode.currentTrack && currentItem.isSameItem(this.episode.playlist.getCurrentItem())) {
                // STATE must name a PlayerState constant; Enum.valueOf throws for null or unknown
                // text.
                final PlayerState playbackState = PlayerState.valueOf(state);
                this.episode.showPlayState(playbackState == PlayerState.Playing);
                if (playbackState == PlayerState.Playing) {
                   this.episode.setupSeekBar();
                   this.episode.startTicker();
                   // resolveStatus keeps the cache service's own status for the URL and uses
                   // PLAYING only when that status is NONE or the cache service is unbound.
                   this.episode.showStatus(this.episode.resolveStatus(this.episode.getCurrentUrl(), CacheStatus.PLAYING));
                }
                else if (playbackState == PlayerState.Paused) {
                   this.episode.stopTicker();
                   this.episode.showStatus(CacheStatus.PAUSED);
                }
                else if (playbackState == PlayerState.Stopped) {
                   this.episode.resetProgress();
                   this.episode.startTicker();
                   this.episode.showStatus(this.episode.resolveStatus(this.episode.getCurrentUrl(), CacheStatus.STOPPED));
                }
                else if (playbackState == PlayerState.Preparing) {
                   this.episode.startTicker();
                    if (this.episode.playlist != null) {
                        final AudioItem item = this.episode.playlist.getItem(this.episode.currentTrack);
                        // Buffering is shown only for downloadable items not yet in the cache; an
                        // unbound cache service counts as not downloaded.
                        if (item != null && item.isDownloadable() && (this.episode.cacheService == null || !this.episode.cacheService.isDownloaded(item.getUri()))) {
                           this.episode.showStatusText(this.episode.getString(R.string.buffering));
                        }
                    }
                }
                if (PlayerState.valueOf(state) == PlayerState.Playing) {
                   this.episode.updateGotoItem();
                }
            }
            else {
               // Broadcasts about another track or player zero the seek bar, show 0:00 and show
               // the play button.
               this.episode.resetProgress();
               this.episode.showPlayState(false);
               this.episode.startTicker();
            }
        }
        else if ("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED".equals(action)) {
            final String file = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");
            // isCurrentFile rejects null, empty and non-matching FILE values.
            if (this.episode.isCurrentFile(file)) {
                final int position = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.SEEK_POSITION", 0);
                // getSeekBar finds and caches the view; its non-null result guards the direct use
                // of the seekBar field below.
                if (this.episode.getSeekBar() != null) {
                   this.episode.seekBar.setProgress(position);
                   this.episode.setCurrentTime(TimeFormatter.formatMillis(position));
                }
                if (this.episode.cacheService != null) {
                   this.episode.cacheService.setProgress(file, position);
                }
            }
        }
        else if (!"com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            if ("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED".equals(action)) {
                final int track = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", -1);
                // showTrack runs only when the service moved to a track other than the one shown.
                if (track != this.episode.currentTrack) {
                   this.episode.showTrack(track);
                }
            }
            else if ("com.mivorio.dev529694.app550333.broadcast.ERROR".equals(action) && this.episode.audioService != null) {
               this.episode.showStatus(CacheStatus.ERROR);
            }
        }
    }
}
