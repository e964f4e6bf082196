/*
 * On connection, stores the cache service, selects the same Podcast17363_cache.dat file that the
 * list screen's connection uses, and, when the screen has a playlist, shows the current entry's
 * download status and refreshes the menu items. Disconnect clears both the bound flag and the
 * service, so later code must check audioCacheService for null.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Podcast17363_Episode's AudioCacheService connection: selects the podcast's cache, shows the episode's
 * download status and restores its saved position.
 */
final class Podcast17363_CacheConnection implements ServiceConnection {
    final Podcast17363_Episode episode;

    Podcast17363_CacheConnection(Podcast17363_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        episode.audioCacheService = (AudioCacheService)binder.getService();
        episode.cacheServiceBound2 = true;

        if (episode.audioCacheService != null) {
            episode.audioCacheService.selectCache("Podcast17363_cache.dat");

            if (episode.playlist != null) {
                AudioItem current = episode.playlist.getItem(episode.currentTrackIndex);
                if (current != null) {
                    episode.updateStatusFor(current.getUri());

                    // The saved position is restored only when the service isn't on this screen's
                    // entry, so the service's own position is not replaced by the cached one.
                    if (episode.audioService != null) {
                        boolean playing = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) &&
                                episode.audioService.getTrackIndex() == episode.currentTrackIndex;
                        if (!playing) {
                            episode.updateProgressFor(current.getUri());
                        }
                    } else {
                        // With no bound player there is no live position, so the cached one is
                        // used.
                        episode.updateProgressFor(current.getUri());
                    }
                }

                // The menu items refresh even when the current entry is null.
                episode.refreshMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        episode.cacheServiceBound2 = false;
        episode.audioCacheService = null;
    }
}
