/*
 * Handles the playlist manager service's replies for the list activity. A loaded or expanded
 * playlist is taken from the manager's static current-playlist slot. It is given repeat OFF and
 * the activity's shuffle mode, synced with the audio service and bound to the list. A load that
 * finds nothing triggers an expansion, and an ERROR_EXPANDING status hides the refresh spinner.
 * The service is told about the new playlist directly only when it has none or holds the same
 * list; this is decided before the activity's playlist is replaced.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver
{
    final Podcast17358 activity;
    
    public PlaylistManagerReceiver(final Podcast17358 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Starts true and is cleared when the service is not connected or holds a different list.
        // It gates the direct setPlaylist calls below, which would otherwise dereference a null
        // service or replace another list's playback.
        boolean updateService = true;
        final String action = intent.getAction();
        if ("com.mivorio.dev529694.app550333.Podcast17358.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Compared with the activity's old playlist, before the loaded one replaces it. If the
            // service has no playlist at all, the update still goes ahead.
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                updateService = false;
            }
            final RepeatMode repeatMode = RepeatMode.OFF;
            final ShuffleMode shuffleMode = this.activity.getShuffleMode();
            // The manager hands the result over through this static accessor, not through the
            // intent. A null result leaves the old playlist, the list and the menu untouched.
            final Playlist loaded = Podcast17358_PlaylistManager.getCurrentPlaylist();
            if (loaded != null) {
                this.activity.playlist = loaded;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setShuffleMode(shuffleMode);
                // Runs before bindPlaylist, so the new list already carries the service's current
                // index and player state when the adapter draws it.
                this.activity.syncWithService(this.activity.playlist);
                this.activity.bindPlaylist(this.activity.getListView());
                // Only the loaded branch saves here, writing the freshly loaded list back through
                // the manager; the expanded branch does not call savePlaylist.
                this.activity.savePlaylist();
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.updatePlaylist();
                }
                this.activity.invalidateOptionsMenu();
            }
        }
        else if ("com.mivorio.dev529694.app550333.Podcast17358.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No usable saved playlist was found, so the activity sends an EXPAND request to
            // rebuild the list from its resource arrays.
            this.activity.expandPlaylist();
        }
        else if ("com.mivorio.dev529694.app550333.Podcast17358.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                updateService = false;
            }
            final RepeatMode repeatMode2 = RepeatMode.OFF;
            final ShuffleMode shuffleMode2 = this.activity.getShuffleMode();
            final Playlist expanded = Podcast17358_PlaylistManager.getCurrentPlaylist();
            if (expanded != null) {
                this.activity.playlist = expanded;
                this.activity.playlist.setRepeatMode(repeatMode2);
                this.activity.playlist.setShuffleMode(shuffleMode2);
                this.activity.syncWithService(this.activity.playlist);
                this.activity.bindPlaylist(this.activity.getListView());
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.updatePlaylist();
                }
                this.activity.invalidateOptionsMenu();
            }
            // The spinner is hidden even when no playlist came back, which ends the refresh that
            // expandPlaylist started.
            this.activity.hideRefreshProgress();
        }
        else if (!"com.mivorio.dev529694.app550333.Podcast17358.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            if ("com.mivorio.dev529694.app550333.Podcast17358.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String stringExtra = intent.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.STATUS");
                if (stringExtra != null) {
                    // valueOf throws IllegalArgumentException for a status string that names no
                    // PlaylistStatus constant. Only ERROR_EXPANDING changes the UI; other error
                    // statuses are ignored.
                    switch (PlaylistStatus.valueOf(stringExtra)) {
                        case ERROR_EXPANDING: {
                            this.activity.hideRefreshProgress();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }
}
