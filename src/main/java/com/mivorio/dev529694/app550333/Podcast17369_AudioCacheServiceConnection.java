/*
 * Stores the bound cache service on the episode and selects this podcast's cache file. When a
 * playlist exists, it also refreshes the current track's cache status and saved position, then
 * updates the options menu. On disconnect it clears the reference and the bound flag, so code that
 * reads cacheService must allow for null.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for AudioCacheService
 */
final class Podcast17369_AudioCacheServiceConnection implements ServiceConnection {
    final Podcast17369_Episode episode;

    Podcast17369_AudioCacheServiceConnection(Podcast17369_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        episode.cacheService = (AudioCacheService)binder.getService();
        // The flag is set before the null check, so it can be true while cacheService is null.
        episode.cacheServiceBound = true;
        if (episode.cacheService != null) {
            episode.cacheService.selectCache("Podcast17369_cache.dat");
            if (episode.playlist != null) {
                AudioItem current = episode.playlist.getItem(episode.currentTrack);
                if (current != null) {
                    episode.updateCacheStatus(current.getUri());
                    // The saved position is shown unless this track is the one the service plays.
                    boolean playing = episode.audioService != null
                            && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
                            && episode.audioService.getTrackIndex() == episode.currentTrack;
                    if (!playing) {
                        episode.updateSavedPosition(current.getUri());
                    }
                }
                // The menu is updated even when the current item is null, but only when a playlist
                // exists.
                episode.updateOptionsMenu();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        episode.cacheServiceBound = false;
        episode.cacheService = null;
    }
}
