package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds an episode screen to the audio service and decides whether its playlist replaces the one
 * already loaded.
 */
final class PlayerServiceConnection implements ServiceConnection {
    final Podcast17359_Episode episode;

    PlayerServiceConnection(Podcast17359_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // audioBound is set only when the binder yields a service.
        episode.audioService = (AudioService)((ServiceBinder)binder).getService();
        if (episode.audioService != null) {
            episode.audioBound = true;
            // The controls are synced before any playlist hand-off below.
            episode.syncPlaybackUi();
            // Check if a playlist is already set
            if (episode.playlist != null) {
                final Playlist serviceList = episode.audioService.getPlaylist();
                // A missing or empty service list is replaced, and playback starts at once.
                if (serviceList == null || serviceList.size() == 0) {
                    // Pass the whole playlist
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.updatePlaylist();
                } else if (episode.playlist.isSamePlaylist(serviceList)) {
                    // Adopting the service's instance keeps both sides on one shared playlist
                    // object.
                    episode.playlist = serviceList;
                    // The list didn't change so don't do anything
                } else {
                    // A different list is loaded; replace it only if nothing is active
                    if (serviceList.getPlayerState() == PlayerState.Preparing
                            || serviceList.getPlayerState() == PlayerState.Playing
                            || serviceList.getPlayerState() == PlayerState.Paused) {
                    } else {
                        // Pass the whole playlist
                        episode.audioService.setPlaylist(episode.playlist);
                        episode.audioService.updatePlaylist();
                    }
                }
                // Runs on every branch that has a playlist, so the menu matches the new service
                // state.
                episode.invalidateOptionsMenu();
                // If the service is already running and the track is the same then check if it's paused
                if (episode.audioService != null && episode.playlist.getCurrentIndex() == episode.trackIndex
                        && episode.audioService.getPlayerState() == PlayerState.Paused) {
                    // Paused controls are shown only when the paused item is this episode's track.
                    final AudioItem currentItem = episode.playlist.getCurrentItem();
                    if (currentItem != null && currentItem.isSameItem(episode.audioService.getCurrentItem())) {
                        episode.showPausedUi();
                    }
                }
            } else {
                // No playlist: check the audioService for a valid playlist and if it's ours, pick it up
                final Playlist serviceList = episode.audioService.getPlaylist();
                // The service list is picked up only when it is non-empty and getState returns 2.
                if (serviceList != null && serviceList.size() > 0 && episode.audioService.getPlayerMode() == 2) {
                    final String myClass = episode.getClass().getName();
                    // Ownership matches on the exact class name, or on a class name that contains
                    // the owner package.
                    if (myClass.equals(serviceList.getOwnerClassName()) || myClass.contains(serviceList.getOwnerName())) {
                        episode.playlist = serviceList;
                        // Shows the service's current index, not the episode's own trackIndex.
                        episode.showTrack(episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Both are cleared so later callbacks treat the service as gone.
        episode.audioBound = false;
        episode.audioService = null;
    }
}
