/*
 * Binds Podcast17376 to the cache service. On connect it stores the service on the activity,
 * points it at this podcast's cache file, gives it to the list adapter and starts a cache status
 * refresh. On disconnect it clears audioCacheBound and detaches the adapter. The fields
 * cacheService and audioCacheBound are shared with the activity's other code.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Podcast17376's connection to AudioCacheService: selects this podcast's cache file and gives the list
 * rows their cache source.
 */
final class Podcast17376_AudioCacheConnection implements ServiceConnection {
    final Podcast17376 podcast;

    Podcast17376_AudioCacheConnection(Podcast17376 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder iBinder) {
        ServiceBinder binder = (ServiceBinder)iBinder;
        podcast.cacheService = (AudioCacheService)binder.getService();
        podcast.audioCacheBound = true;
        podcast.cacheService.selectCache("Podcast17376_cache.dat");
        // The player's session is marked user initiated only when it already holds this podcast's
        // playlist.
        if (podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
            podcast.audioService.setUserInitiated(true);
        }
        PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheService(podcast.cacheService);
        }
        Podcast17376.startCacheLoad(podcast);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.audioCacheBound = false;
        PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
        if (adapter != null) {
            // The activity's cacheService field is not cleared here; only the adapter drops the
            // service.
            adapter.setCacheService((PlaylistListener)null);
        }
    }
}
