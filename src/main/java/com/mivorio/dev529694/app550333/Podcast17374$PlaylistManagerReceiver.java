/*
 * Applies the playlist manager service's results to the owning activity. When a saved playlist
 * loads or an expansion finishes, it takes the manager's current playlist, sets repeat to off and
 * shuffle to the activity's playback order, syncs it into the audio service, rebuilds the list,
 * and hands it to the service as well if the service had no playlist or the same one. A failed
 * load falls back to expanding from resources, and an expansion error stops the refresh spinner.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17374$PlaylistManagerReceiver extends BroadcastReceiver {

    final Podcast17374 activity;

    public Podcast17374$PlaylistManagerReceiver(Podcast17374 act) {
        activity = act;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev529694.app550333.Podcast17374.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            Podcast17374 act = activity;
            // Keep the service on this playlist if it has none or already plays it
            boolean startPlaying = false;
            // The test uses the activity's previous playlist, before the replacement below, so a
            // service busy with an unrelated playlist is not given this one here.
            if (act.audioService != null) {
                Playlist serverPlaylist =
                    act.audioService.getPlaylist();
                if (serverPlaylist == null || serverPlaylist.isSamePlaylist(act.playlist)) {
                    startPlaying = true;
                }
            }

            RepeatMode repeatMode = Podcast17374.defaultRepeatMode();
            ShuffleMode playbackOrder = act.getPlaybackOrder();
            // The manager keeps the result in a static current-playlist slot; when it is null the
            // activity keeps its current playlist and list.
            Playlist tempList = Podcast17374_PlaylistManager.getCurrentPlaylist();
            if (tempList != null) {
                act.playlist = tempList;
                act.playlist.setRepeatMode(repeatMode);
                act.playlist.setShuffleMode(playbackOrder);

                // Syncing before the list refresh lets the rebuilt list show the current track
                // carried over from the service.
                Podcast17374.syncWithService(act, act.playlist);
                Podcast17374.refreshList(act, act.getListView());
                // savePlaylist sets this playlist as the manager's current one and sends SAVE for
                // the same JSON file name the load used.
                act.savePlaylist();

                // startPlaying can only be true when audioService was non-null above.
                if (startPlaying) {
                    act.audioService.setPlaylist(act.playlist);
                    act.audioService.updatePlaylist();
                }

                Podcast17374.autoPlayEnabled();
                Podcast17374.positionUpdatesEnabled();
                Podcast17374.explicitPlay();
                act.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev529694.app550333.Podcast17374.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            Podcast17374 act = activity;
            // No usable saved playlist: rebuild it from the track resource arrays; expandPlaylist
            // shows the refresh spinner until PLAYLIST_EXPANDED or an expansion ERROR arrives.
            act.expandPlaylist();
        } else if ("com.mivorio.dev529694.app550333.Podcast17374.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            Podcast17374 act = activity;
            // Keep the service on this playlist if it has none or already plays it
            boolean startPlaying = false;
            if (act.audioService != null) {
                Playlist serverPlaylist =
                    act.audioService.getPlaylist();
                if (serverPlaylist == null || serverPlaylist.isSamePlaylist(act.playlist)) {
                    startPlaying = true;
                }
            }

            RepeatMode repeatMode = Podcast17374.defaultRepeatMode();
            ShuffleMode playbackOrder = act.getPlaybackOrder();
            // Same steps as PLAYLIST_LOADED except that no save is sent here, since the expand
            // request already asked the manager to save after expanding.
            Playlist tempList = Podcast17374_PlaylistManager.getCurrentPlaylist();
            if (tempList != null) {
                act.playlist = tempList;
                act.playlist.setRepeatMode(repeatMode);
                act.playlist.setShuffleMode(playbackOrder);

                // Synchronize the current playlist
                Podcast17374.syncWithService(act, act.playlist);

                Podcast17374.refreshList(act, act.getListView());
                if (startPlaying) {
                    act.audioService.setPlaylist(act.playlist);
                    act.audioService.updatePlaylist();
                }
                Podcast17374.explicitPlay();
                act.invalidateOptionsMenu();
            }
            // The spinner is hidden even when no playlist came back, so it does not keep spinning
            // after an expansion.
            act.hideRefreshProgress();
        } else if ("com.mivorio.dev529694.app550333.Podcast17374.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // Nothing to do
        } else if ("com.mivorio.dev529694.app550333.Podcast17374.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
            Podcast17374 act = activity;
            String temp =
                intent.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.STATUS");
            if (temp != null) {
                PlaylistStatus status;
                try {
                    // The status arrives as an enum constant name; an unknown name ends handling
                    // without any change.
                    status = PlaylistStatus.valueOf(temp);
                } catch (IllegalArgumentException e) {
                    return;
                }
                switch (status) {
                    // Only an expansion error needs UI work: stopping the spinner that
                    // expandPlaylist started.
                    case ERROR_EXPANDING:
                        act.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
