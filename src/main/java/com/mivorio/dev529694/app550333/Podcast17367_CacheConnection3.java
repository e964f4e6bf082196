/*
 * Connection that stores the bound AudioCacheService and selects this podcast's cache file. When
 * the episode screen has a playlist, it also refreshes the shown track's cache status, its saved
 * position and the menu items.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for AudioCacheService
 */
final class Podcast17367_CacheConnection3 implements ServiceConnection {
    final Podcast17367_Episode episode;

    Podcast17367_CacheConnection3(Podcast17367_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        episode.audioCacheService = (AudioCacheService)binder.getService();
        episode.cacheBound = true;
        if (episode.audioCacheService != null) {
            // Selected before any lookup, so status and positions come from this podcast's file.
            episode.audioCacheService.selectCache("Podcast17367_cache.dat");
            if (episode.source != null) {
                AudioItem current = episode.source.getItem(episode.currentTrack);
                if (current != null) {
                    episode.updateCacheStatus(current.getUri());
                    // The saved position is shown unless this track is the one the service plays.
                    boolean playing = episode.audioService != null
                            && episode.source.isSamePlaylist(episode.audioService.getPlaylist())
                            && episode.audioService.getTrackIndex() == episode.currentTrack;
                    // E.g. the service playing index 2 of this playlist while index 2 is shown:
                    // the saved position is skipped and the live one stays.
                    if (!playing) {
                        episode.updateCachedPosition(current.getUri());
                    }
                }
                // Runs even when the shown index has no item.
                episode.updateMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Later code must check audioCacheService for null.
        episode.cacheBound = false;
        episode.audioCacheService = null;
    }
}
