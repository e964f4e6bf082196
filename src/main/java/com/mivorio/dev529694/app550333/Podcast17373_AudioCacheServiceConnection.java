/*
 * ServiceConnection for Podcast17373's audio cache service. On connect it stores the service,
 * selects the podcast's cache file, marks the player as user-initiated when it holds this screen's
 * playlist, gives the service to the list adapter and starts a cache load unless one is running.
 * On disconnect it clears the bound flag and detaches the adapter, but keeps audioCacheService.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * AudioCacheService connection of Podcast17373: selects the podcast's cache file and gives the list
 * rows their cache source.
 */
final class Podcast17373_AudioCacheServiceConnection implements ServiceConnection {
	final Podcast17373 podcast;

	Podcast17373_AudioCacheServiceConnection(Podcast17373 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder iBinder) {
		ServiceBinder binder = (ServiceBinder) iBinder;
		podcast.audioCacheService = (AudioCacheService) binder.getService();
		podcast.audioCacheBound = true;

		podcast.audioCacheService.selectCache("Podcast17373_cache.dat");

		if (podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
			podcast.audioService.setUserInitiated(true);
		}

		// The adapter may not be set yet; it then gets no cache source here.
		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCacheService(podcast.audioCacheService);
		}
		// A load is started only while cacheLoadTask is null.
		if (podcast.cacheLoadTask == null) {
				podcast.cacheLoadTask = new Podcast17373_CacheLoadTask(podcast);
				podcast.cacheLoadTask.execute();
			}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		podcast.audioCacheBound = false;
		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCacheService((PlaylistListener) null);
		}
	}
}
