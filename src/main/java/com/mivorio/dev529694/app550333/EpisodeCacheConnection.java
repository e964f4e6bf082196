/*
 * Binds an episode screen to the cache service. On connect with a playlist, it refreshes the
 * status of the episode's track and loads cached progress. It skips that progress when the audio
 * service is already playing the track, then updates the menu items. Disconnect clears both the
 * flag and the reference.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection implements ServiceConnection {
    final Podcast17365_Episode episode;

    EpisodeCacheConnection(Podcast17365_Episode episode) {
        this.episode = episode;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.episode.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();

        // Set before the null check, so the flag is true even if getService returned null.
        this.episode.cacheServiceBound = true;

        if (this.episode.cacheService != null) {
            // This is the same cache file onStop saves.
            this.episode.cacheService.selectCache("Podcast17365_cache.dat");

            // update service UI
            if (this.episode.playlist != null) {
                // A trackIndex with no item skips the status and progress updates, but the menu
                // still refreshes.
                AudioItem item = this.episode.playlist.getItem(this.episode.trackIndex);

                if (item != null) {
                    this.episode.refreshStatus(item.getUri());

                    // Only take the progress from the cache when this track is not
                    // the one the service is currently using.
                    boolean isDataSource = false;
                    if (this.episode.audioService != null) {
                        // Example: the episode shows track 3 and the service plays track 3 of the
                        // same playlist, so the live position is kept and the cache is not read.
                        isDataSource = this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist()) && this.episode.audioService.getTrackIndex() == this.episode.trackIndex;
                    }
                    if (!isDataSource) {
                        this.episode.updateProgressFromCache(item.getUri());
                    }
                }

                this.episode.updateMenuItems();
            }
        }
    }

    public final void onServiceDisconnected(ComponentName name) {
        this.episode.cacheServiceBound = false;
        // With the reference null, the null checks in PlaybackStateUpdater and SeekBarListener3
        // skip cache calls.
        this.episode.cacheService = null;
    }

}
