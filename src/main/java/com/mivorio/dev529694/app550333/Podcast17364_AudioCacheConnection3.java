/*
 * Connects the activity to the cache service once bound: it stores the service, selects this
 * podcast's cache file, hands the service to the list adapter and starts the cache status task; on
 * disconnect it clears these references again.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for AudioCacheService
 */
final class Podcast17364_AudioCacheConnection3 implements ServiceConnection {
    final Podcast17364 podcast;

    Podcast17364_AudioCacheConnection3(Podcast17364 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder iBinder) {
        ServiceBinder binder = (ServiceBinder)iBinder;
        podcast.audioCacheService = (AudioCacheService)binder.getService();
        podcast.audioCacheBound = true;
        // select the cache file of this podcast
        podcast.audioCacheService.selectCache("Podcast17364_cache.dat");
        if (podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
            podcast.audioService.setUserInitiated(true);
        }
        PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheService(podcast.audioCacheService);
        }
        // Started only after the service reference is set, because the load task skips all work
        // while audioCacheService is null.
        podcast.startCacheLoadTask();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.audioCacheBound = false;
        podcast.audioCacheService = null;
        // The playlist listener is dropped too, and the adapter is given null, so the list stops
        // reading from a service that is gone.
        podcast.playlistListener = null;
        PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheService((PlaylistListener)null);
        }
    }
}
