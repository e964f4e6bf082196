/*
 * On connect, stores AudioCacheService on Podcast17374 and selects the Podcast17374_cache.dat
 * cache. It marks the player user-initiated when it holds this playlist, hands the service to the
 * PlaylistAdapter and starts a cache load. On disconnect only the bound flag and the adapter's
 * cache source are cleared, and podcast.audioCacheService keeps its reference.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * AudioCacheService connection of Podcast17374: selects the podcast's cache file and gives the list
 * rows their cache source.
 */
final class Podcast17374_AudioCacheConnection implements ServiceConnection {
	final Podcast17374 podcast;

	Podcast17374_AudioCacheConnection(Podcast17374 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder iBinder) {
		ServiceBinder binder = (ServiceBinder) iBinder;
		podcast.audioCacheService = (AudioCacheService) binder.getService();
		podcast.cacheServiceBound = true;

		podcast.audioCacheService.selectCache("Podcast17374_cache.dat");

		if (podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
			podcast.audioService.setUserInitiated(true);
		}

		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCacheService(podcast.audioCacheService);
		}
		Podcast17374.startCacheLoad(podcast);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		podcast.cacheServiceBound = false;
		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null) {
			// The cast picks the setCacheService overload that takes a PlaylistListener for the
			// null argument.
			adapter.setCacheService((PlaylistListener) null);
		}
	}
}
