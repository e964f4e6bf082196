/*
 * Wires the bound cache service into the podcast screen: on connect it stores the service, selects
 * the podcast's cache file, passes the service to the playlist adapter and starts a cache refresh;
 * on disconnect it clears those references.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for AudioCacheService
 */
final class CacheServiceConnection2 implements ServiceConnection {

    /**
     * Parent activity
     */
    final Podcast17353 podcast;

    /**
     * Constructor
     */
    CacheServiceConnection2(Podcast17353 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder iBinder) {
        ServiceBinder binder = (ServiceBinder)iBinder;
        podcast.audioCacheService = (AudioCacheService)binder.getService();
        podcast.audioServiceBound = true;

        // select the cache file of this podcast
        podcast.audioCacheService.selectCache("Podcast17353_cache.dat");


        // Playback is marked user initiated only when the audio service already holds this
        // podcast's playlist.
        if (podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
            podcast.audioService.setUserInitiated(true);
        }

        PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheService(podcast.audioCacheService);
        }

        // Runs last, so the refresh works against the selected cache file and the adapter already
        // has the service.
        podcast.startCacheRefresh();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.audioServiceBound = false;
        podcast.audioCacheService = null;
        podcast.adapterSource = null;


        PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
        if (adapter != null) {
            // The cast picks the setCacheService overload that takes a PlaylistListener.
            adapter.setCacheService((PlaylistListener)null);
        }
    }
}
