/*
 * On binding, stores AudioCacheService on Podcast17378_Episode and selects Podcast17378_cache.dat.
 * For the shown track it refreshes the cache status and, unless the player is on that track,
 * restores the saved position, then updates the menu. Unbinding clears the flag and the reference.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Podcast17378_Episode's connection to AudioCacheService: selects the cache file, shows the shown track's
 * cache status and saved progress, updates the menu.
 */
final class Podcast17378_AudioCacheServiceConnection3 implements ServiceConnection {
    final Podcast17378_Episode episode;

    Podcast17378_AudioCacheServiceConnection3(Podcast17378_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        episode.audioCache = (AudioCacheService)binder.getService();
        episode.cacheBound = true;
        // A null service still leaves cacheBound true but skips all refreshing.
        if (episode.audioCache != null) {
            episode.audioCache.selectCache("Podcast17378_cache.dat");
            // With no playlist, the menu is not updated either.
            if (episode.playlist != null) {
                AudioItem current = episode.playlist.getItem(episode.currentTrack);
                // No item at currentTrack means no status or progress refresh, though the menu is
                // still updated.
                if (current != null) {
                    episode.refreshStatusFor(current.getUri());
                    // The saved position is shown unless the player is on this track.
                    boolean playing = episode.audioService != null &&
                            episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) &&
                            episode.audioService.getTrackIndex() == episode.currentTrack;
                    if (!playing) {
                        episode.restoreProgress(current.getUri());
                    }
                }
                episode.updateMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Nulling audioCache makes Podcast17378_DeletedStatusClearer skip its cache status branch.
        episode.cacheBound = false;
        episode.audioCache = null;
    }
}
