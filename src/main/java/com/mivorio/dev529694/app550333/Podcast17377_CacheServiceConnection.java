/*
 * On AudioCacheService binding, stores the service on Podcast17377, selects the cache file, hands
 * the service to the list adapter and starts a cache load task. On unbinding, clears the bound
 * flag and the adapter's cache source.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Podcast17377's connection to AudioCacheService: selects this podcast's cache file and gives the list
 * rows their cache source.
 */
final class Podcast17377_CacheServiceConnection implements ServiceConnection {
    final Podcast17377 podcast;

    Podcast17377_CacheServiceConnection(Podcast17377 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder iBinder) {
        // The cast assumes the bound service returns a ServiceBinder, as an in-process local
        // service does.
        ServiceBinder binder = (ServiceBinder)iBinder;
        podcast.audioCacheService = (AudioCacheService)binder.getService();
        podcast.cacheBound = true;
        // This runs before the adapter and the load task get the service, so both start with
        // Podcast17377_cache.dat already selected.
        podcast.audioCacheService.selectCache("Podcast17377_cache.dat");
        if (podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
            podcast.audioService.setUserInitiated(true);
        }
        PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheService(podcast.audioCacheService);
        }
        // A new task is created on every connection, so each rebind starts another load.
        podcast.cacheLoadTask = new Podcast17377_CacheLoadTask(podcast);
            podcast.cacheLoadTask.execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.cacheBound = false;
        PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheService((PlaylistListener)null);
        }
    }
}
