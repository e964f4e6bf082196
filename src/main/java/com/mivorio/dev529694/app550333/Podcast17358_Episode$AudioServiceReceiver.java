/*
 * Receives broadcasts from the audio playback service and keeps the episode screen's play/pause
 * controls, seek bar, progress timer and status text in step with playback. A state change counts
 * as applying to this screen only when it comes from player type 2 (the type this activity
 * requests when it binds) and the playing item is the track on screen. For any other state change,
 * the controls are reset to a stopped look. Position updates are matched by file URI and also
 * persisted through the cache service. Track changes make the screen show the new track.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for broadcast requests from the audio playback service.
 *
 */
public class Podcast17358_Episode$AudioServiceReceiver extends BroadcastReceiver {
   /**
    * Screen this receiver updates. Its fields playlist, currentTrack, cacheService, audioService
    * and seekBar are read directly and may be null while the services are unbound.
    */
   final private Podcast17358_Episode episode;
   
   public Podcast17358_Episode$AudioServiceReceiver(Podcast17358_Episode episode) {
      this.episode = episode;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      if ("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED".equals(action)) {
         String state = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATE");
         // Defaults to 0 when absent, which never equals 2, so such broadcasts fall into the reset
         // branch.
         int playerType = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 0);

         AudioItem item = (AudioItem)intent.getParcelableExtra("com.mivorio.dev529694.app550333.extra.CURRENT_ITEM");

         boolean isCurrentItem = false;

         // To be current, the playlist's current index must equal the shown track, and the
         // broadcast item must be the same item as the playlist's current one. For example, if
         // track 3 is shown while the playlist is on 2, isCurrentItem stays false.
         if (playerType == 2) {
            if (episode.playlist != null && item != null) {
               isCurrentItem = episode.playlist.getCurrentIndex() == episode.currentTrack;

               if (isCurrentItem) {
                  isCurrentItem = item.isSameItem(episode.playlist.getCurrentItem());
               }
            }
         }

         if (playerType == 2 && isCurrentItem) {
            // The state extra must be the exact name of a PlayerState constant, because
            // Enum.valueOf throws on null or on any other string.
            PlayerState playerState = PlayerState.valueOf(state);
            boolean isPlaying = playerState == PlayerState.Playing;

            episode.setPlayControls(isPlaying);

            if (playerState == PlayerState.Playing) {
               episode.updateSeekBar();
               episode.startTimer();

               // The cache status wins when it has one, for example DOWNLOADED. PLAYING is shown
               // only when the cache reports NONE or is unbound.
               CacheStatus status = episode.resolveStatus(episode.getCurrentUrl(), CacheStatus.PLAYING);
               episode.setStatusView(status);
            }
            else if (playerState == PlayerState.Paused) {
               episode.stopTimer();
               episode.setStatusView(CacheStatus.PAUSED);
            }
            else if (playerState == PlayerState.Stopped) {
               // On stop the seek bar returns to 0:00. The timer is still started so the ticker
               // keeps refreshing the display.
               episode.resetSeekBar();
               episode.startTimer();

               CacheStatus status = episode.resolveStatus(episode.getCurrentUrl(), CacheStatus.STOPPED);
               episode.setStatusView(status);
            }
            else if (playerState == PlayerState.Preparing) {
               episode.startTimer();
               
               if (episode.playlist != null) {
                  AudioItem playlistItem = episode.playlist.getItem(episode.currentTrack);
               
                  // "Buffering" appears only for downloadable items that are not already in the
                  // cache. It also appears when the cache service is unbound, since the item
                  // cannot be confirmed as downloaded.
                  if (playlistItem != null && playlistItem.isDownloadable()) {
                     if (episode.cacheService == null || !episode.cacheService.isDownloaded(playlistItem.getUri())) {
                        String message = episode.getString(R.string.buffering);
                        episode.setStatusText(message);
                     }
                  }
               }
            }
            
            // Only a transition into Playing can change whether "go to current track" should show,
            // so the menu check is limited to that state.
            if (PlayerState.valueOf(state) == PlayerState.Playing) {
               episode.updateMenuVisibility();
            }
         }
         else {
            // The broadcast concerns another player or another track, so this screen shows a
            // stopped, zeroed state.
            episode.resetSeekBar();
            episode.setPlayControls(false);
            episode.startTimer();
         }
      }
      else if ("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED".equals(action)) {
         String fileName = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");

         // isCurrentUrl returns false for a null or empty file name, so position updates without a
         // FILE extra are dropped.
         if (episode.isCurrentUrl(fileName)) {
            int seekPosition = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.SEEK_POSITION", 0);

            if (episode.getSeekBar() != null) {
               // getSeekBar has just filled the field, so the field can be used directly here.
               episode.seekBar.setProgress(seekPosition);
               episode.setTimeCurrent(TimeFormatter.formatMillis(seekPosition));
            }

            if (episode.cacheService != null) {
               // Stored per URI so that updateProgress and updateSeekBar can restore this position
               // when the track is shown again without an active player.
               episode.cacheService.setProgress(fileName, seekPosition);
            }
         }
      }
      else if ("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
         // Nothing to update for this action
      }
      else if ("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED".equals(action)) {
         // Defaults to -1 when absent. showTrack does nothing when the playlist is null or getItem
         // returns no item for the index.
         int trackIndex = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", -1);

         if (trackIndex != episode.currentTrack) {
            episode.showTrack(trackIndex);
         }
      }
      else if ("com.mivorio.dev529694.app550333.broadcast.ERROR".equals(action)) {
         // Errors are shown only while the audio service is bound to this screen.
         if (episode.audioService != null) {
            episode.setStatusView(CacheStatus.ERROR);
         }
      }
   }
}
