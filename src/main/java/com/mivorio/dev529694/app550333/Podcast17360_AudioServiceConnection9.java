/*
 * Binds the episode screen to the playback service and reconciles the two playlists. If the
 * episode has a playlist, it adopts the service's instance when both are the same playlist.
 * Otherwise it hands its own to the service when the service has none or is not preparing, playing
 * or paused. It then refreshes the menu and stops the blink when the paused track is this one. If
 * the episode has no playlist, it takes the service's playlist and loads its current track, but
 * only in player mode 2 and when the owner matches this screen's class.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Podcast17360_Episode's AudioService connection: keeps the service, shares the playlist with it and shows the
 * service's track when the screen has none.
 */
final class Podcast17360_AudioServiceConnection9 implements ServiceConnection {
    final Podcast17360_Episode episode;

    Podcast17360_AudioServiceConnection9(Podcast17360_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        episode.audioService = (AudioService)binder.getService();
        if (episode.audioService != null) {
            // Unlike the cache connection, the bound flag is set only for a non-null service.
            episode.audioServiceBound = true;
            episode.updateSeekBar();

            if (episode.playlist != null) {
                Playlist playlist = episode.audioService.getPlaylist();
                if (playlist != null && playlist.size() != 0) {
                    if (episode.playlist.isSamePlaylist(playlist)) {
                        // Afterwards episode.playlist and the service's playlist are the same
                        // object.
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

                // The blink stops only when three things hold: the screen's track is the
                // playlist's current index, the service is paused, and the service's current item
                // is the same item.
                if (episode.audioService != null && episode.playlist.getCurrentIndex() == episode.currentTrack &&
                        episode.audioService.getPlayerState() == PlayerState.Paused) {
                    AudioItem current = episode.playlist.getCurrentItem();
                    if (current != null && current.isSameItem(episode.audioService.getCurrentItem())) {
                        episode.stopBlinking();
                    }
                }
            } else {
                Playlist playlist = episode.audioService.getPlaylist();
                if (playlist != null && playlist.size() > 0) {
                    if (episode.audioService.getPlayerMode() == 2) {
                        String className = episode.getClass().getName();
                        String n = playlist.getOwnerClassName();

                        // The owner check accepts an exact class-name match or a class name
                        // containing the owner name; for example, an owner name of Podcast17360
                        // matches a class name ending in Podcast17360_Episode.
                        if (className.equals(n) || className.contains(playlist.getOwnerName())) {
                            episode.playlist = playlist;
                            // Loads the index the service treats as current, so the screen shows
                            // the service's track.
                            episode.loadTrack(episode.playlist.getCurrentIndex());
                        }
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
