/*
 * Applies playlist-manager results to the Podcast17376 activity. A loaded or expanded playlist is
 * taken from the manager's static current-playlist slot and given repeat OFF and the activity's
 * playback order. It is then pushed to the audio service and shown in the list. A failed load
 * falls back to expanding from the track resources. The end of an expansion, or an ERROR_EXPANDING
 * status, hides the refresh spinner. Only a loaded playlist is saved again here, since
 * expandPlaylist already asks the manager to save after expanding.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for events from the playlist manager and adopts loaded or
 * expanded playlists.
 */
public class Podcast17376$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Podcast17376 activity;

    public Podcast17376$PlaylistManagerReceiver(Podcast17376 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if ("com.mivorio.dev529694.app550333.Podcast17376.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced. The service counts as following this
            // screen when it has no playlist, or holds one equal to the old playlist. Only then is
            // it handed the new playlist below.
            boolean isPlaying = (activity.audioService != null && (
                    activity.audioService.getPlaylist() == null ||
                            activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)
            ));

            RepeatMode mode = RepeatMode.OFF;
            ShuffleMode order = activity.getPlaybackOrder();
            // The result is read from the manager's static getter, not from the intent. A null
            // result leaves the activity's playlist and list untouched.
            Playlist adopted = Podcast17376_PlaylistManager.getCurrentPlaylist();
            if (adopted != null) {
                activity.playlist = adopted;
                activity.playlist.setRepeatMode(mode);
                activity.playlist.setShuffleMode(order);
                // syncServicePlaylist may set the new playlist's current index from the item the
                // service is playing; updateListAdapter then shows that index.
                Podcast17376.syncServicePlaylist(activity, activity.playlist);
                activity.updateListAdapter(activity.getListView());
                // Writes the adopted playlist back to Podcast17376_playlist.json through the
                // manager's SAVE action.
                activity.savePlaylist();
                if (isPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
                activity.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev529694.app550333.Podcast17376.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No usable saved playlist was found, so it is rebuilt from the track resource arrays.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev529694.app550333.Podcast17376.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean isPlaying = (activity.audioService != null && (
                    activity.audioService.getPlaylist() == null ||
                            activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)
            )
            );

            RepeatMode mode = RepeatMode.OFF;
            ShuffleMode order = activity.getPlaybackOrder();
            Playlist adopted = Podcast17376_PlaylistManager.getCurrentPlaylist();
            if (adopted != null) {
                activity.playlist = adopted;
                activity.playlist.setRepeatMode(mode);
                activity.playlist.setShuffleMode(order);
                Podcast17376.syncServicePlaylist(activity, activity.playlist);
                activity.updateListAdapter(activity.getListView());
                if (isPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
                activity.invalidateOptionsMenu();
            }

            // Runs whether or not a playlist was adopted, so the spinner started by expandPlaylist
            // stops on every PLAYLIST_EXPANDED.
            activity.hideRefreshProgress();
        } else if (!"com.mivorio.dev529694.app550333.Podcast17376.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) &&
                "com.mivorio.dev529694.app550333.Podcast17376.PlaylistManager.broadcast.ERROR".equals(action)) {
            // This branch runs only for ERROR; PLAYLIST_SAVED is ignored. STATUS must name a
            // PlaylistStatus constant, because valueOf throws IllegalArgumentException for any
            // other non-null name. Only ERROR_EXPANDING hides the refresh spinner.
            String statusString = intent.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.STATUS");
            PlaylistStatus status = (statusString == null ? null : PlaylistStatus.valueOf(statusString));
            if (status != null) {
                switch (status) {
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
