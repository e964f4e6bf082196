/*
 * Binds Podcast17376_Episode to the cache service. On connect it stores the service, selects the
 * podcast's cache file and, when a playlist is loaded, shows the cache status of the track at
 * trackIndex. It also restores that track's saved position unless the player is on it, then
 * refreshes the menu. On disconnect it clears both cacheBound and cacheService, so episode code
 * must null-check cacheService.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Podcast17376_Episode's connection to AudioCacheService: selects the cache file, shows the shown track's
 * cache status and saved progress, updates the menu.
 */
final class Podcast17376_AudioCacheServiceConnection implements ServiceConnection {
    final Podcast17376_Episode episode;

    Podcast17376_AudioCacheServiceConnection(Podcast17376_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        episode.cacheService = (AudioCacheService)binder.getService();
        episode.cacheBound = true;
        if (episode.cacheService != null) {
            episode.cacheService.selectCache("Podcast17376_cache.dat");
            if (episode.playlist != null) {
                AudioItem current = episode.playlist.getItem(episode.trackIndex);
                if (current != null) {
                    episode.refreshStatus(current.getUri());
                    // The saved position is shown unless the player is on this track.
                    boolean playing = episode.audioService != null &&
                            episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) &&
                            episode.audioService.getTrackIndex() == episode.trackIndex;
                    // When the player is on this track, Podcast17376_ProgressUpdater shows the
                    // live position, so the saved value is not applied over it.
                    if (!playing) {
                        episode.restoreProgress(current.getUri());
                    }
                }
                // Runs only when a playlist is loaded; with none, the menu is left as it is.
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
