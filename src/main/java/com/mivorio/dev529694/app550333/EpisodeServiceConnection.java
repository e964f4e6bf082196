/*
 * Connects the episode screen to the audio service and reconciles their playlists. With a playlist
 * of its own the screen adopts the service's instance when they match, or otherwise installs its
 * own unless the service is preparing, playing or paused. Without one it takes the service's
 * playlist when the service was set up by this screen class, and shows that track. Disconnect
 * clears the reference and bound flag.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service bind/unbind handler for AudioService
 */
final class EpisodeServiceConnection implements ServiceConnection {

    /**
     * Parent activity
     */
    final Podcast17353_Episode episode;

    /**
     * Constructor
     */
    EpisodeServiceConnection(Podcast17353_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        episode.audioService = (AudioService)binder.getService();
        if (episode.audioService != null) {
            episode.audioBound = true;
            // The seek bar is set up as soon as the service is available, before any playlist
            // work.
            episode.setupSeekBar();

            if (episode.playlist != null) {
                Playlist playlist = episode.audioService.getPlaylist();
                if (playlist != null && playlist.size() != 0) {
                    // if our playlist matches the one held by the service, use the service's instance
                    if (episode.playlist.isSamePlaylist(playlist)) {
                        // Sharing the service's instance keeps the screen's playlist state in step
                        // with the player.
                        episode.playlist = playlist;
                    } else if (playlist.getPlayerState() != PlayerState.Preparing && playlist.getPlayerState() != PlayerState.Playing && playlist.getPlayerState() != PlayerState.Paused) {
                        // Only reached when the service's playlist is not preparing, playing or
                        // paused, so active playback is left in place.
                        episode.audioService.setPlaylist(episode.playlist);
                        episode.audioService.updatePlaylist();
                    }
                } else {
                    // the service doesn't have a playlist
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.updatePlaylist();
                }

                // Rebuilds the options menu now that the service is bound.
                episode.invalidateOptionsMenu();

                // set look based on player state
                if (episode.audioService != null && episode.playlist.getCurrentIndex() == episode.currentTrack &&
                        episode.audioService.getPlayerState() == PlayerState.Paused) {
                    AudioItem current = episode.playlist.getCurrentItem();
                    if (current != null && current.isSameItem(episode.audioService.getCurrentItem())) {
                        // A paused player on this screen's current track, with matching current
                        // items, stops the ticker.
                        episode.stopTicker();
                    }
                }
            } else {
                // check if the service has a playlist loaded
                Playlist playlist = episode.audioService.getPlaylist();
                if (playlist != null && playlist.size() > 0) {
                    // sanity check, make sure this episode is the same that the audio service
                    // was initialized with
                    if (episode.audioService.getPlayerMode() == 2) {
                        String className = episode.getClass().getName();
                        String n = playlist.getOwnerClassName();

                        if (className.equals(n) || className.contains(playlist.getOwnerName())) {
                            // show the service's current track
                            episode.playlist = playlist;
                            // Shows whichever track the service is currently on.
                            episode.showTrack(episode.playlist.getCurrentIndex());
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        episode.audioBound = false;
        episode.audioService = null;
    }
}
