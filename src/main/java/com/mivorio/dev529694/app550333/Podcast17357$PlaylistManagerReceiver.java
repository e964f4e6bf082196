/*
 * Applies the results of the playlist manager service to the owning activity. After a load or an
 * expansion, it takes the playlist the manager published as current and forces repeat off and the
 * activity's shuffle order on it. It then syncs the playlist into the audio service, rebuilds the
 * list adapter and refreshes the options menu; after a load it also saves the playlist back. A
 * failed load falls back to expanding the playlist from resources. Finishing an expansion, or an
 * ERROR_EXPANDING error, hides the refresh spinner.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17357$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast17357 activity;

    public Podcast17357$PlaylistManagerReceiver(Podcast17357 podcast17357) {
        this.activity = podcast17357;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        RepeatMode repeatMode;
        ShuffleMode playbackOrder;
        if ("com.mivorio.dev529694.app550333.Podcast17357.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            boolean isPlaying = true;
            // isPlaying ends up true only when the service is bound and either holds no playlist
            // or holds the same playlist as the activity. It is computed before the activity's
            // playlist is replaced, so the comparison is against the old playlist.
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                isPlaying = false;
            }
            repeatMode = RepeatMode.OFF;
            playbackOrder = this.activity.getPlaybackOrder();
            // The manager hands its result over through the static current playlist, not through
            // the intent. A null result means there is nothing to apply, and the activity keeps
            // whatever playlist it had.
            Playlist pl = Podcast17357_PlaylistManager.getCurrentPlaylist();
            if (pl != null) {
                this.activity.playlist = pl;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setShuffleMode(playbackOrder);
                // syncServicePlaylist moves the service's current track onto the new list before
                // the adapter is rebuilt, so the right row shows as playing.
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.updateListAdapter(this.activity.getListView());
                // The freshly loaded playlist is written back through the manager's SAVE action;
                // the expansion branch below skips this because expandPlaylist already asks the
                // manager to save after expanding.
                this.activity.savePlaylist();
                // When the service was on this playlist, it is handed the new instance again so it
                // drops any reference to the old one.
                if (isPlaying) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.updatePlaylist();
                }
                this.activity.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev529694.app550333.Podcast17357.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A playlist that could not be loaded from the saved file is rebuilt from the resource
            // arrays; that result comes back here as PLAYLIST_EXPANDED.
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev529694.app550333.Podcast17357.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else {
            if ("com.mivorio.dev529694.app550333.Podcast17357.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean isPlaying2 = true;
                if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                    isPlaying2 = false;
                }
                repeatMode = RepeatMode.OFF;
                playbackOrder = this.activity.getPlaybackOrder();
                Playlist pl = Podcast17357_PlaylistManager.getCurrentPlaylist();
                if (pl != null) {
                    this.activity.playlist = pl;
                    this.activity.playlist.setRepeatMode(repeatMode);
                    this.activity.playlist.setShuffleMode(playbackOrder);
                    this.activity.syncServicePlaylist(this.activity.playlist);
                    this.activity.updateListAdapter(this.activity.getListView());
                    if (isPlaying2) {
                        this.activity.audioService.setPlaylist(this.activity.playlist);
                        this.activity.audioService.updatePlaylist();
                    }
                    this.activity.invalidateOptionsMenu();
                }
                // Runs whether or not a playlist was published, so the spinner started by
                // expandPlaylist is stopped even when the expansion produced nothing.
                this.activity.hideRefreshProgress();
            } else if ("com.mivorio.dev529694.app550333.Podcast17357.PlaylistManager.broadcast.ERROR".equals(action)) {
                String stringExtra = intent.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.STATUS");
                if (stringExtra != null) {
                    // valueOf throws IllegalArgumentException for a status string that is not a
                    // PlaylistStatus name. Only ERROR_EXPANDING hides the spinner; other error
                    // statuses leave the screen as is.
                    switch (PlaylistStatus.valueOf(stringExtra)) {
                        case ERROR_EXPANDING:
                            this.activity.hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
