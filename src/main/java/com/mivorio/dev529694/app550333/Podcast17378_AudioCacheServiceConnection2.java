/*
 * Binding to AudioCacheService stores it on Podcast17378, selects Podcast17378_cache.dat, passes
 * the service to the list adapter and calls startMetadataTask. Unbinding clears the flag and the
 * adapter's cache source.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Podcast17378's connection to AudioCacheService: selects this podcast's cache file and gives the list
 * rows their cache source.
 */
final class Podcast17378_AudioCacheServiceConnection2 implements ServiceConnection {
    final Podcast17378 podcast;

    Podcast17378_AudioCacheServiceConnection2(Podcast17378 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder iBinder) {
        ServiceBinder binder = (ServiceBinder)iBinder;
        podcast.audioCacheService = (AudioCacheService)binder.getService();
        podcast.audioCacheBound = true;
        // The cache is selected before the adapter or the metadata task gets the service.
        podcast.audioCacheService.selectCache("Podcast17378_cache.dat");
        // Marks the player as user initiated only when it holds the same playlist this screen
        // shows.
        if (podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
            podcast.audioService.setUserInitiated(true);
        }
        PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheService(podcast.audioCacheService);
        }
        // Podcast17378_AudioServiceConnection3 also calls startMetadataTask when AudioService
        // binds, so the task starts after each of the two bindings.
        podcast.startMetadataTask();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.audioCacheBound = false;
        PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheService((PlaylistListener)null);
        }
    }
}
