package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles playlist manager results. LOADED and EXPANDED both replace the activity's playlist and
 * sync it with the player.
 */
public class Podcast17369$PlaylistManagerReceiver extends BroadcastReceiver {

    final Podcast17369 podcast;

    public Podcast17369$PlaylistManagerReceiver(Podcast17369 podcast17369) {
        super();
        this.podcast = podcast17369;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev529694.app550333.Podcast17369.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Hand the playlist to the service if it has no list or an equivalent one
            boolean playIt = false;
            if (podcast.audioService != null) {
                // Equal by contents
                if (podcast.audioService.getPlaylist() == null ||
                    podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist)) {
                    playIt = true;
                }
            }

            // Repeat is off; keep the current play order
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = podcast.getPlayOrder();
            Playlist playlist = Podcast17369_PlaylistManager.getCurrentPlaylist();

            if (playlist != null) {
                // The loaded list always gets repeat off and the activity's play order.
                podcast.playlist = playlist;
                podcast.playlist.setRepeatMode(repeatMode);
                podcast.playlist.setShuffleMode(shuffleMode);

                // Sync the playlist with the audio service
                podcast.syncPlaylistWithService(podcast.playlist);

                // Update the list
                podcast.updateListAdapter(podcast.getListView());

                // Make sure the settings we may have loaded get saved
                podcast.savePlaylist();

                // Give the service the new playlist
                if (playIt) {
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.updatePlaylist();
                }

                // Refresh the options menu
                podcast.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev529694.app550333.Podcast17369.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist, expand it instead
            podcast.expandPlaylist();
        } else if ("com.mivorio.dev529694.app550333.Podcast17369.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Hand the playlist to the service if it has no list or an equivalent one
            boolean playIt = false;
            if (podcast.audioService != null) {
                // Equal by contents
                if (podcast.audioService.getPlaylist() == null ||
                    podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist)) {
                    playIt = true;
                }
            }

            // Repeat is off; keep the current play order
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = podcast.getPlayOrder();
            Playlist playlist = Podcast17369_PlaylistManager.getCurrentPlaylist();

            if (playlist != null) {
                podcast.playlist = playlist;
                podcast.playlist.setRepeatMode(repeatMode);
                podcast.playlist.setShuffleMode(shuffleMode);

                // Can't reassign the playlist, so sync it with the service instead
                podcast.syncPlaylistWithService(podcast.playlist);

                // Update the list state
                podcast.updateListAdapter(podcast.getListView());

                // Give the service the new playlist
                if (playIt) {
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.updatePlaylist();
                }

                // Refresh the options menu
                podcast.invalidateOptionsMenu();
            }

            // Update the ui
            podcast.hideRefreshProgress();
        } else if ("com.mivorio.dev529694.app550333.Podcast17369.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing else to do
        } else if ("com.mivorio.dev529694.app550333.Podcast17369.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Get the error status
            String extraStatus = intent.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.STATUS");

            PlaylistStatus status = null;
            if (extraStatus != null) {
                // valueOf throws IllegalArgumentException for a name that isn't a PlaylistStatus
                // constant.
                status = PlaylistStatus.valueOf(extraStatus);
            }

            // Hide the progress indicator if expanding failed
            if (status != null) {
                switch(status) {
                    case ERROR_EXPANDING:
                        podcast.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
