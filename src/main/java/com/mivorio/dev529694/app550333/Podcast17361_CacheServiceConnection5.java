/*
 * Connects Podcast17361 to the audio cache service. On connect it stores the service, points it at
 * this podcast's cache file, marks playback as user-initiated when the player holds this same
 * playlist, gives the service to the list adapter and starts a background cache scan. On
 * disconnect it clears the binding and takes the service back from the adapter.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Podcast17361's AudioCacheService connection: selects the podcast's cache and gives it to the list
 * rows.
 */
final class Podcast17361_CacheServiceConnection5 implements ServiceConnection {
    final Podcast17361 podcast;

    Podcast17361_CacheServiceConnection5(Podcast17361 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        // The binder must be a ServiceBinder wrapping an AudioCacheService; any other type throws
        // ClassCastException here.
        podcast.cacheService = (AudioCacheService)binder.getService();
        podcast.cacheBound = true;

        // select the cache file of this podcast
        podcast.cacheService.selectCache("Podcast17361_cache.dat");

        // The audio service may not be bound yet, so it and the playlist are checked before the
        // playlists are compared.
        if (podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
            podcast.audioService.setUserInitiated(true);
        }

        PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheService(podcast.cacheService);
        }

        (podcast.cacheLoadTask = new Podcast17361_CacheLoadTask4(podcast)).execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.cacheBound = false;
        podcast.cacheService = null;

        PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheService((PlaylistListener)null);
        }
    }
}
