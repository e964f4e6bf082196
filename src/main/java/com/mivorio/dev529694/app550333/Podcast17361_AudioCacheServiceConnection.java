/*
 * Connects the episode screen to the cache service. On connect it points the service at this
 * podcast's cache file, refreshes the current track's status and, unless the player is on that
 * exact track, restores the stored progress. It then refreshes the menu. Disconnect resets
 * cacheConnected and nulls cacheService.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Podcast17361_Episode's AudioCacheService connection: selects the podcast's cache, shows the episode's
 * download status and restores its saved position.
 */
final class Podcast17361_AudioCacheServiceConnection implements ServiceConnection {
    final Podcast17361_Episode episode;

    Podcast17361_AudioCacheServiceConnection(Podcast17361_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        episode.cacheService = (AudioCacheService)binder.getService();
        // Set ahead of the null check, so cacheConnected is true even when the cast yields null.
        episode.cacheConnected = true;

        if (episode.cacheService != null) {
            // Done before refreshStatus and updateProgress, which use this same service.
            episode.cacheService.selectCache("Podcast17361_cache.dat");

            if (episode.playlist != null) {
                AudioItem current = episode.playlist.getItem(episode.currentTrack);
                if (current != null) {
                    episode.refreshStatus(current.getUri());

                    if (episode.audioService != null) {
                        // Progress is restored unless the service has the same playlist on the
                        // same index; with no audio service bound, it is always restored.
                        boolean playing = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) &&
                                episode.audioService.getTrackIndex() == episode.currentTrack;
                        if (!playing) {
                            episode.updateProgress(current.getUri());
                        }
                    } else {
                        episode.updateProgress(current.getUri());
                    }
                }

                // Reached with any playlist, even when the item at currentTrack is null.
                episode.updateMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        episode.cacheConnected = false;
        episode.cacheService = null;
    }
}
