/*
 * Applies the playlist manager's results to the list activity. A loaded or expanded playlist is
 * read from the manager's static current playlist and given repeat OFF and the activity's play
 * order. It is then pushed to the audio service and shown in the list, and the options menu is
 * rebuilt. A failed load makes the activity expand the feed instead. Only a load saves the list
 * back, and both an expansion and an ERROR_EXPANDING status hide the refresh spinner.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17363$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast17363 activity;

    public Podcast17363$PlaylistManagerReceiver(Podcast17363 activity1) {
        activity = activity1;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev529694.app550333.Podcast17363.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Because && binds tighter than ||, updateService stays true only when the service is
            // bound and either has no playlist or holds one that isSamePlaylist matches with the
            // activity's old list. The check runs before activity.playlist is replaced, so a
            // service playing some other list is left alone.
            boolean updateService = true;
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                updateService = false;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode playOrder = activity.getPlayOrder();
            Playlist playlist = Podcast17363_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(playOrder);
                // updateServicePlaylist can return without touching the service when the service
                // holds an unrelated list. The updateService block below still hands the new list
                // over when the earlier check allowed it.
                activity.updateServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                // savePlaylist makes this list the manager's current playlist and starts the SAVE
                // action for the same JSON file that was just loaded.
                activity.savePlaylist();
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
                activity.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev529694.app550333.Podcast17363.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A failed load falls back to rebuilding from the feed. expandPlaylist shows the
            // refresh spinner until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev529694.app550333.Podcast17363.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean updateService = true;
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                updateService = false;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode playOrder = activity.getPlayOrder();
            Playlist playlist = Podcast17363_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(playOrder);
                activity.updateServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
                activity.invalidateOptionsMenu();
            }
            // The spinner is hidden even when getCurrentPlaylist returned null and nothing was
            // installed.
            activity.hideRefreshProgress();
        } else if (!"com.mivorio.dev529694.app550333.Podcast17363.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev529694.app550333.Podcast17363.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only ERROR reaches this branch; PLAYLIST_SAVED is excluded first. The STATUS extra
            // holds a PlaylistStatus constant name, and a missing or unknown name leaves
            // playlistStatus null so nothing happens.
            String status = intent.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.STATUS");
            PlaylistStatus playlistStatus = null;
            if (status != null) {
                try {
                    playlistStatus = PlaylistStatus.valueOf(status);
                } catch (IllegalArgumentException e) {
                    playlistStatus = null;
                }
            }
            if (playlistStatus != null) {
                // Of all statuses, only ERROR_EXPANDING has an effect: it stops the spinner that
                // expandPlaylist started.
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
