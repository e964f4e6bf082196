/*
 * Connection that stores the bound AudioCacheService and selects this podcast's cache file. When
 * the episode screen has a playlist, it also refreshes the shown track's status, its cached
 * progress and the menu items.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for AudioCacheService
 */
final class Podcast17368_AudioCacheConnection implements ServiceConnection {
    final Podcast17368_Episode episode;

    Podcast17368_AudioCacheConnection(Podcast17368_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        episode.cacheService = (AudioCacheService)binder.getService();
        episode.cacheBound = true;
        if (episode.cacheService != null) {
            // Selected before any lookup, so status and progress come from this podcast's file.
            episode.cacheService.selectCache("Podcast17368_cache.dat");
            if (episode.playlist != null) {
                AudioItem current = episode.playlist.getItem(episode.trackIndex);
                if (current != null) {
                    episode.refreshStatus(current.getUri());
                    // The saved position is shown unless this track is the one the service plays.
                    boolean playing = episode.audioService != null
                            && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
                            && episode.audioService.getTrackIndex() == episode.trackIndex;
                    // E.g. the service playing index 2 of this playlist while index 2 is shown:
                    // the cached progress is skipped and the live one stays.
                    if (!playing) {
                        episode.updateProgressFromCache(current.getUri());
                    }
                }
                // Runs even when the shown index has no item.
                episode.updateMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Later code must check cacheService for null.
        episode.cacheBound = false;
        episode.cacheService = null;
    }
}
