/*
 * When AudioCacheService binds, stores it on Podcast17377_Episode and selects
 * Podcast17377_cache.dat. It then refreshes the shown track's cache status and, unless the player
 * is on that track, its saved position, and afterwards updates the menu. Unbinding clears both the
 * flag and the service reference.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Podcast17377_Episode's connection to AudioCacheService: selects the cache file, shows the shown track's
 * cache status and saved progress, updates the menu.
 */
final class Podcast17377_EpisodeCacheServiceConnection implements ServiceConnection {
    final Podcast17377_Episode episode;

    Podcast17377_EpisodeCacheServiceConnection(Podcast17377_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        episode.cacheService = (AudioCacheService)binder.getService();
        episode.cacheServiceBound = true;
        // If getService() gave null, the bound flag is still set but nothing below runs.
        if (episode.cacheService != null) {
            episode.cacheService.selectCache("Podcast17377_cache.dat");
            if (episode.playlist != null) {
                AudioItem current = episode.playlist.getItem(episode.currentTrack);
                // An empty slot at currentTrack skips the status and progress refresh, but the
                // menu is still updated.
                if (current != null) {
                    episode.refreshStatus(current.getUri());
                    // The saved position is shown unless the player is on this track.
                    boolean playing = episode.audioService != null &&
                            episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) &&
                            episode.audioService.getTrackIndex() == episode.currentTrack;
                    if (!playing) {
                        episode.refreshProgress(current.getUri());
                    }
                }
                episode.updateMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Clearing cacheService makes the null checks in Podcast17377_ClearStatusTask and
        // Podcast17377_SeekListener2 skip the cache once it is unbound.
        episode.cacheServiceBound = false;
        episode.cacheService = null;
    }
}
