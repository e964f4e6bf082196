/*
 * Applies the results of Podcast17375_PlaylistManager requests to the activity. A loaded or
 * expanded playlist is taken from the manager's static current-playlist slot and given repeat OFF
 * and the activity's play order. It is then synced with AudioService and shown, and pushed to the
 * service if the service was already on the old list. A missing saved playlist triggers an
 * expansion from resources, and an expansion error stops the refresh spinner.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17375$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Podcast17375 podcast;

    public Podcast17375$PlaylistManagerReceiver(final Podcast17375 podcast) {
        super();
        this.podcast = podcast;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev529694.app550333.Podcast17375.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Evaluated before the activity's playlist is replaced, so it compares the service's
            // list with the old one. It is true when the service is bound and holds either no list
            // or a list matching the old one. A service on some other list is not told about the
            // new one here.
            final boolean updateService = !(this.podcast.audioService == null || (this.podcast.audioService.getPlaylist() != null && !this.podcast.audioService.getPlaylist().isSamePlaylist(this.podcast.playlist)));
            final RepeatMode off = RepeatMode.OFF;
            final ShuffleMode playOrder = this.podcast.getPlayOrder();
            // The broadcast carries no playlist; the result sits in the manager's static slot, and
            // null leaves the activity's current list untouched.
            final Playlist playlist = Podcast17375_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.podcast.playlist = playlist;
                this.podcast.playlist.setRepeatMode(off);
                this.podcast.playlist.setShuffleMode(playOrder);
                // Runs after the field is reassigned, so syncServicePlaylist sees the new list as
                // the activity's playlist.
                this.podcast.syncServicePlaylist(this.podcast.playlist);
                this.podcast.refreshList(this.podcast.getListView());
                // Only the load path saves here; the expand request already asks the manager to
                // save through SAVE_AFTER_EXPANDING.
                this.podcast.savePlaylist();
                if (updateService) {
                    this.podcast.audioService.setPlaylist(this.podcast.playlist);
                    this.podcast.audioService.updatePlaylist();
                }
                // Rebuilds the options menu so goto_current_track visibility reflects the new
                // list.
                this.podcast.invalidateOptionsMenu();
            }
        }
        else if ("com.mivorio.dev529694.app550333.Podcast17375.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved list could be loaded, so it is rebuilt from the track resource arrays.
            this.podcast.expandPlaylist();
        }
        else if ("com.mivorio.dev529694.app550333.Podcast17375.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            final boolean updateService2 = !(this.podcast.audioService == null || (this.podcast.audioService.getPlaylist() != null && !this.podcast.audioService.getPlaylist().isSamePlaylist(this.podcast.playlist)));
            final RepeatMode off2 = RepeatMode.OFF;
            final ShuffleMode playOrder2 = this.podcast.getPlayOrder();
            final Playlist playlist4 = Podcast17375_PlaylistManager.getCurrentPlaylist();
            if (playlist4 != null) {
                this.podcast.playlist = playlist4;
                this.podcast.playlist.setRepeatMode(off2);
                this.podcast.playlist.setShuffleMode(playOrder2);
                this.podcast.syncServicePlaylist(this.podcast.playlist);
                this.podcast.refreshList(this.podcast.getListView());
                if (updateService2) {
                    this.podcast.audioService.setPlaylist(this.podcast.playlist);
                    this.podcast.audioService.updatePlaylist();
                }
                this.podcast.invalidateOptionsMenu();
            }
            // Runs even when no playlist came back, so the spinner does not stay up after an
            // expansion broadcast.
            this.podcast.hideRefreshProgress();
        }
        else if (!"com.mivorio.dev529694.app550333.Podcast17375.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev529694.app550333.Podcast17375.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String stringExtra = intent.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.STATUS");
            if (stringExtra != null) {
                // valueOf throws IllegalArgumentException for a string that names no
                // PlaylistStatus constant. Only ERROR_EXPANDING needs the spinner cleared.
                switch (PlaylistStatus.valueOf(stringExtra)) {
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
