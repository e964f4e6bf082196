/*
 * Binds a Podcast17359_Episode to the AudioCacheService, selects its cache file, and brings the
 * episode's status and saved position up to date for the current track. On disconnect both the
 * bound flag and the service reference are cleared.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {
    final Podcast17359_Episode episode;

    CacheServiceConnection4(Podcast17359_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        episode.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        episode.cacheBound = true;
        if (episode.cacheService != null) {
            episode.cacheService.selectCache("Podcast17359_cache.dat");
            if (episode.playlist != null) {
                final AudioItem item = episode.playlist.getItem(episode.trackIndex);
                if (item != null) {
                    episode.updateStatusFor(item.getUri());
                    // Restore the saved position unless this track is the one the service is playing
                    if (episode.audioService != null) {
                        final boolean isSame = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
                        // The saved position is restored when the service holds another playlist
                        // or a different index; when it plays this exact track, its live position
                        // is kept rather than overwritten.
                        if (!isSame || episode.audioService.getTrackIndex() != episode.trackIndex) {
                            episode.restoreProgress(item.getUri());
                        }
                    } else {
                        episode.restoreProgress(item.getUri());
                    }
                }
                // Runs even when the track index yields no item.
                episode.updateMenuVisibility();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        episode.cacheBound = false;
        episode.cacheService = null;
    }
}
