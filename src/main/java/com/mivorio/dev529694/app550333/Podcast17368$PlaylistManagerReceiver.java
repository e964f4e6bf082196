/*
 * Handles the playlist manager's replies to the LOAD, EXPAND and SAVE requests that the activity
 * starts. A loaded or expanded playlist is taken from the manager's current-playlist slot and
 * given repeat OFF and the activity's shuffle order. It is then synced with the audio service,
 * bound to the list, and the menu is rebuilt. A failed load falls back to expanding. The end of an
 * expansion, whether PLAYLIST_EXPANDED or an ERROR_EXPANDING status, clears the refresh spinner.
 * Of the two success branches, only the loaded one saves the playlist again.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17368$PlaylistManagerReceiver extends BroadcastReceiver {
   final Podcast17368 podcast;

   public Podcast17368$PlaylistManagerReceiver(Podcast17368 podcast) {
      this.podcast = podcast;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if("com.mivorio.dev529694.app550333.Podcast17368.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         boolean currentlyPlaying = false;
         // Decided before the activity's playlist field is replaced. It is true when the service
         // has no playlist, or holds one matching the old list, so that the service is switched to
         // the new list below.
         if(this.podcast.audioService != null && (this.podcast.audioService.getPlaylist() == null || this.podcast.audioService.getPlaylist().isSamePlaylist(this.podcast.playlist))) {
            currentlyPlaying = true;
         }

         // getRepeatMode always returns OFF, so a reloaded list does not keep a repeat mode it had
         // before.
         RepeatMode repeatMode = Podcast17368.getRepeatMode();
         ShuffleMode shuffleMode = this.podcast.getPlaybackOrder();
         Playlist loadedPlaylist = Podcast17368_PlaylistManager.getCurrentPlaylist();
         if(loadedPlaylist != null) {
            this.podcast.playlist = loadedPlaylist;
            this.podcast.playlist.setRepeatMode(repeatMode);
            this.podcast.playlist.setShuffleMode(shuffleMode);
            // Syncing runs before the adapter is bound, so the playlist already carries the
            // service's current index and player state when rows are drawn.
            Podcast17368.syncServicePlaylist(this.podcast, this.podcast.playlist);
            Podcast17368.bindListAdapter(this.podcast, this.podcast.getListView());
            this.podcast.savePlaylist();
            if(currentlyPlaying) {
               this.podcast.audioService.setPlaylist(this.podcast.playlist);
               this.podcast.audioService.updatePlaylist();
            }

            this.podcast.invalidateOptionsMenu();
         }
      } else if("com.mivorio.dev529694.app550333.Podcast17368.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
         // The saved playlist could not be used, so a fresh expansion is started; its
         // PLAYLIST_EXPANDED reply lands in the next branch.
         this.podcast.expandPlaylist();
      } else if("com.mivorio.dev529694.app550333.Podcast17368.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
         boolean currentlyPlaying = false;
         if(this.podcast.audioService != null && (this.podcast.audioService.getPlaylist() == null || this.podcast.audioService.getPlaylist().isSamePlaylist(this.podcast.playlist))) {
            currentlyPlaying = true;
         }

         RepeatMode repeatMode = Podcast17368.getRepeatMode();
         ShuffleMode shuffleMode = this.podcast.getPlaybackOrder();
         Playlist expandedPlaylist = Podcast17368_PlaylistManager.getCurrentPlaylist();
         if(expandedPlaylist != null) {
            this.podcast.playlist = expandedPlaylist;
            this.podcast.playlist.setRepeatMode(repeatMode);
            this.podcast.playlist.setShuffleMode(shuffleMode);
            Podcast17368.syncServicePlaylist(this.podcast, this.podcast.playlist);
            Podcast17368.bindListAdapter(this.podcast, this.podcast.getListView());
            if(currentlyPlaying) {
               this.podcast.audioService.setPlaylist(this.podcast.playlist);
               this.podcast.audioService.updatePlaylist();
            }

            this.podcast.invalidateOptionsMenu();
         }

         // Runs even when no expanded playlist was available, so the spinner started by
         // expandPlaylist does not stay up.
         this.podcast.hideRefreshProgress();
      } else if(!"com.mivorio.dev529694.app550333.Podcast17368.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
         // PLAYLIST_SAVED needs no action. Among ERROR statuses, only ERROR_EXPANDING has an
         // effect.
         if("com.mivorio.dev529694.app550333.Podcast17368.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.STATUS");
            if(statusString != null) {
               // valueOf throws IllegalArgumentException if the extra is not the name of a
               // PlaylistStatus constant.
               PlaylistStatus status = PlaylistStatus.valueOf(statusString);
               switch(status) {
               case ERROR_EXPANDING:
                  this.podcast.hideRefreshProgress();
                  break;
               default:
                  break;
               }
            }
         }
      }

   }
}
