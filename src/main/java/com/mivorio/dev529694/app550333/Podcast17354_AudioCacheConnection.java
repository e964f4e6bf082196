/*
 * On connect, it stores the cache service on the podcast screen, marks it bound and selects the
 * cache file. It then gives the service to the list adapter, so the rows show cache status and
 * saved positions. On disconnect, it clears the flag and detaches the service from the adapter, so
 * the rows fall back to titles.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Podcast17354's AudioCacheService connection: selects this podcast's cache file and gives the list rows
 * their cache source.
 */
final class Podcast17354_AudioCacheConnection implements ServiceConnection {
	final Podcast17354 podcast;

	Podcast17354_AudioCacheConnection(Podcast17354 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		podcast.audioCache = (AudioCacheService) ((ServiceBinder) service).getService();
		podcast.audioBound = true;
		// The file is selected before the adapter gets the service, so the redraw from
		// setCacheService reads this podcast's entries.
		podcast.audioCache.selectCache("Podcast17354_cache.dat");
		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		// The adapter may not be set yet when the list has not loaded.
		if (adapter != null) {
			adapter.setCacheService(podcast.audioCache);
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		podcast.audioBound = false;
		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null) {
			// With a null source the rows show only their titles.
			adapter.setCacheService((PlaylistListener) null);
		}
	}
}
