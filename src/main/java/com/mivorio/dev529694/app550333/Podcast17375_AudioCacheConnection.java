/*
 * Binds Podcast17375 to AudioCacheService: on connect it stores the service, selects the cache
 * file, gives the service to the list adapter and starts the cache load; on disconnect it resets
 * the bound flag and detaches the adapter.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * AudioCacheService connection of Podcast17375: selects the podcast's cache file and gives the list
 * rows their cache source.
 */
final class Podcast17375_AudioCacheConnection implements ServiceConnection {
	final Podcast17375 podcast;

	Podcast17375_AudioCacheConnection(Podcast17375 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder iBinder) {
		ServiceBinder binder = (ServiceBinder) iBinder;
		podcast.audioCacheService = (AudioCacheService) binder.getService();
		podcast.audioCacheBound = true;

		// Selected before the adapter and the cache load read from the service.
		podcast.audioCacheService.selectCache("Podcast17375_cache.dat");

		// Marks the player as user-initiated only when it already holds this screen's playlist.
		if (podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
			podcast.audioService.setUserInitiated(true);
		}

		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCacheService(podcast.audioCacheService);
		}
		podcast.startCacheLoad();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// The audioCacheService field stays set; only the flag and the adapter are reset.
		podcast.audioCacheBound = false;
		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCacheService((PlaylistListener) null);
		}
	}
}
