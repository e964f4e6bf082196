/*
 * Binds the episode screen to the cache service. On connect it stores the service on the episode,
 * switches the service to this podcast's cache file and refreshes the current track's cache
 * status. Unless the player is already on that very track, it also restores the saved position,
 * and then it refreshes the menu. Disconnect clears both the reference and the bound flag, so
 * episode.audioCache reads null afterwards.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Podcast17360_Episode's AudioCacheService connection: selects the podcast's cache, shows the episode's
 * download status and restores its saved position.
 */
final class Podcast17360_AudioCacheServiceConnection5 implements ServiceConnection {
    final Podcast17360_Episode episode;

    Podcast17360_AudioCacheServiceConnection5(Podcast17360_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        episode.audioCache = (AudioCacheService)binder.getService();
        // The bound flag is set before the null check, so it becomes true even when getService
        // yields null.
        episode.audioCacheBound = true;

        if (episode.audioCache != null) {
            // Runs before the status and position calls below, which go through this same service.
            episode.audioCache.selectCache("Podcast17360_cache.dat");

            if (episode.playlist != null) {
                AudioItem current = episode.playlist.getItem(episode.currentTrack);
                if (current != null) {
                    episode.updateCacheStatus(current.getUri());

                    if (episode.audioService != null) {
                        // Restoring is skipped only when the service holds the same playlist and
                        // sits on the same track index; with no audio service bound, the else
                        // branch always restores.
                        boolean playing = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) &&
                                episode.audioService.getTrackIndex() == episode.currentTrack;
                        if (!playing) {
                            episode.restoreSavedPosition(current.getUri());
                        }
                    } else {
                        episode.restoreSavedPosition(current.getUri());
                    }
                }

                // Runs whenever a playlist exists, even when the item at currentTrack is null.
                episode.updateMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        episode.audioCacheBound = false;
        episode.audioCache = null;
    }
}
