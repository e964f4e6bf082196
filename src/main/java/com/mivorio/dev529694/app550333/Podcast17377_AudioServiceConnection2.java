/*
 * On connect, stores the audio service and, if it is non-null, marks audioServiceBound and
 * refreshes progress. With a playlist loaded, a matching service playlist replaces ours, and an
 * empty service receives ours. A different service playlist is replaced only when the player is
 * not preparing, playing or paused. Without a playlist, the screen takes the service's playlist
 * and shows its current index when the player mode is 2 and the owner names this class. Disconnect
 * clears audioServiceBound and audioService.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Podcast17377_Episode's connection to AudioService: syncs the playlist with the service, or adopts the
 * service's playlist when this screen has none and the service plays one of this class.
 */
final class Podcast17377_AudioServiceConnection2 implements ServiceConnection {
    final Podcast17377_Episode episode;

    Podcast17377_AudioServiceConnection2(Podcast17377_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        episode.audioService = (AudioService)binder.getService();
        // With a null service nothing else is set, so audioServiceBound keeps its previous value.
        if (episode.audioService != null) {
            episode.audioServiceBound = true;
            episode.updateProgress();
            if (episode.playlist != null) {
                Playlist playlist = episode.audioService.getPlaylist();
                if (playlist != null && playlist.size() != 0) {
                    if (episode.playlist.isSamePlaylist(playlist)) {
                        episode.playlist = playlist;
                    } else if (playlist.getPlayerState() != PlayerState.Preparing && playlist.getPlayerState() != PlayerState.Playing && playlist.getPlayerState() != PlayerState.Paused) {
                        episode.audioService.setPlaylist(episode.playlist);
                        episode.audioService.updatePlaylist();
                    }
                } else {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.updatePlaylist();
                }
                episode.invalidateOptionsMenu();
                // Both the index and the item must match the paused player before stopTicker is
                // called.
                if (episode.playlist.getCurrentIndex() == episode.currentTrack &&
                        episode.audioService.getPlayerState() == PlayerState.Paused) {
                    AudioItem current = episode.playlist.getCurrentItem();
                    if (current != null && current.isSameItem(episode.audioService.getCurrentItem())) {
                        episode.stopTicker();
                    }
                }
            } else {
                Playlist playlist = episode.audioService.getPlaylist();
                if (playlist != null && playlist.size() > 0 && episode.audioService.getPlayerMode() == 2) {
                    String className = episode.getClass().getName();
                    // The owner matches either by the exact class name or when the owner name
                    // appears inside this class name.
                    if (className.equals(playlist.getOwnerClassName()) || className.contains(playlist.getOwnerName())) {
                        episode.playlist = playlist;
                        episode.showTrack(episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        episode.audioServiceBound = false;
        episode.audioService = null;
    }
}
