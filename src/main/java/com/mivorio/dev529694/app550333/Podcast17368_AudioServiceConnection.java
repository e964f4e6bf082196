/*
 * Connection that stores the bound AudioService on the episode screen and reconciles the screen's
 * playlist with the service's. A matching service playlist replaces the screen's, so both use one
 * object. A missing or empty one, or a different one that is not preparing, playing or paused, is
 * replaced by the screen's, and a different one in any of those states is kept. With no screen
 * playlist, the screen adopts the service's when the player mode is 2 and this class owns it.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for AudioService
 */
final class Podcast17368_AudioServiceConnection implements ServiceConnection {
    final Podcast17368_Episode episode;

    Podcast17368_AudioServiceConnection(Podcast17368_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        episode.audioService = (AudioService)binder.getService();
        // A null service skips everything and leaves audioBound unchanged.
        if (episode.audioService != null) {
            episode.audioBound = true;
            episode.updateSeekBar();
            if (episode.playlist != null) {
                Playlist playlist = episode.audioService.getPlaylist();
                if (playlist != null && playlist.size() != 0) {
                    if (episode.playlist.isSamePlaylist(playlist)) {
                        episode.playlist = playlist;
                    } else if (playlist.getPlayerState() != PlayerState.Preparing && playlist.getPlayerState() != PlayerState.Playing && playlist.getPlayerState() != PlayerState.Paused) {
                        // Another playlist that is not in use is replaced by this one.
                        episode.audioService.setPlaylist(episode.playlist);
                        episode.audioService.updatePlaylist();
                    }
                } else {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.updatePlaylist();
                }
                // Reached on every branch above that has a playlist, whichever way the two were
                // reconciled.
                episode.invalidateOptionsMenu();
                // E.g. playlist index 3, trackIndex 3 and the player paused on that same item:
                // blinking is stopped; while playing, it is not touched here.
                if (episode.playlist.getCurrentIndex() == episode.trackIndex
                        && episode.audioService.getPlayerState() == PlayerState.Paused) {
                    AudioItem current = episode.playlist.getCurrentItem();
                    if (current != null && current.isSameItem(episode.audioService.getCurrentItem())) {
                        episode.stopBlinking();
                    }
                }
            } else {
                // Without a playlist the service's one is shown if this screen's class owns it.
                Playlist playlist = episode.audioService.getPlaylist();
                if (playlist != null && playlist.size() > 0 && episode.audioService.getPlayerMode() == 2) {
                    String className = episode.getClass().getName();
                    // An owner name "Podcast17368" would match, because the full class name
                    // contains it.
                    if (className.equals(playlist.getOwnerClassName()) || className.contains(playlist.getOwnerName())) {
                        episode.playlist = playlist;
                        episode.loadTrack(episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Later code must check audioService for null, since it is cleared here.
        episode.audioBound = false;
        episode.audioService = null;
    }
}
