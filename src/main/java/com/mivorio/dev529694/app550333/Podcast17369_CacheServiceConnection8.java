/*
 * Stores the cache service on the podcast and selects its cache file. It marks playback as user
 * initiated when the audio service holds the same playlist, gives the service to the list adapter,
 * and starts the cache load task. Disconnect clears the bound flag and the pending task and
 * detaches the adapter.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for AudioCacheService
 */
final class Podcast17369_CacheServiceConnection8 implements ServiceConnection {
    final Podcast17369 podcast;

    Podcast17369_CacheServiceConnection8(Podcast17369 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder iBinder) {
        ServiceBinder binder = (ServiceBinder)iBinder;
        podcast.cacheService = (AudioCacheService)binder.getService();
        podcast.cacheBound = true;
        // select the cache file of this podcast
        podcast.cacheService.selectCache("Podcast17369_cache.dat");
        if (podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
            podcast.audioService.setUserInitiated(true);
        }
        PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheService(podcast.cacheService);
        }
        // The load task reads podcast.cacheService, so it is started only after the service is
        // stored and its cache is selected.
        podcast.startCacheLoadTask();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.cacheBound = false;
        podcast.pendingTask = null;
        PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheService((PlaylistListener)null);
        }
    }
}
