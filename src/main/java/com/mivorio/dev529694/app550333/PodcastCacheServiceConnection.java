/*
 * Connects a Podcast17360 screen to the AudioCacheService. On connect it selects the screen's
 * cache file, hands the service to the list adapter and starts a new cache load task. On
 * disconnect it clears the bound flag and itemSource and detaches the adapter from the cache.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheServiceConnection implements ServiceConnection {
    final Podcast17360 podcast;

    PodcastCacheServiceConnection(Podcast17360 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Bound to the cache service
        podcast.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        podcast.cacheBound = true;
        podcast.cacheService.selectCache("Podcast17360_cache.dat");
        // The user-initiated flag is set only when the audio service holds the same playlist this
        // screen shows.
        if (podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSamePlaylist(podcast.audioService
                .getPlaylist())) {
            podcast.audioService.setUserInitiated(true);
        }
        final PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheService(podcast.cacheService);
        }
        (podcast.cacheLoadTask = new Podcast17360_CacheLoadTask3(podcast)).execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.cacheBound = false;
        podcast.itemSource = null;
        final PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
        if (adapter != null) {
            // The null is cast to PlaylistListener to pick that setCacheService overload.
            adapter.setCacheService((PlaylistListener)null);
        }
    }
}
