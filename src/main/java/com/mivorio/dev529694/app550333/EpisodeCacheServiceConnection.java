/*
 * Stores the bound cache service in the episode screen, selects the podcast's cache file, shows
 * the cached status of the current track and restores its saved progress, then updates the menu;
 * on disconnect the reference and flag are cleared.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service bind/unbind handler for AudioCacheService
 */
final class EpisodeCacheServiceConnection implements ServiceConnection {

    /**
     * Parent activity
     */
    final Podcast17353_Episode episode;

    /**
     * Constructor
     */
    EpisodeCacheServiceConnection(Podcast17353_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        episode.cacheService = (AudioCacheService)binder.getService();
        episode.cacheBound = true;

        if (episode.cacheService != null) {
            // select the cache file of this podcast
            episode.cacheService.selectCache("Podcast17353_cache.dat");

            // Without a playlist the status, progress and menu are left untouched.
            if (episode.playlist != null) {
                AudioItem current = episode.playlist.getItem(episode.currentTrack);
                if (current != null) {
                    episode.showCachedStatus(current.getUri());

                    if (episode.audioService != null) {
                        // Saved progress is restored only when the player is not on this exact
                        // track of this playlist; otherwise the shown position comes from the
                        // player.
                        boolean playing = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) &&
                                episode.audioService.getTrackIndex() == episode.currentTrack;
                        if (!playing) {
                            episode.restoreProgress(current.getUri());
                        }
                    } else {
                        episode.restoreProgress(current.getUri());
                    }
                }

                episode.updateMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        episode.cacheBound = false;
        episode.cacheService = null;
    }
}
