/*
 * Binds Podcast17358 to the audio cache service. On connect it stores the service, selects this
 * podcast's cache file, gives the service to the list adapter and starts a cache reload. On
 * disconnect it clears the flag and detaches the adapter's cache source.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Podcast17358's AudioCacheService connection: selects this podcast's cache file and gives the list rows
 * their cache source.
 */
final class Podcast17358_CacheServiceConnection3 implements ServiceConnection {
	final Podcast17358 podcast;

	Podcast17358_CacheServiceConnection3(Podcast17358 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		podcast.audioCache = (AudioCacheService) ((ServiceBinder) service).getService();
		podcast.cacheBound = true;
		podcast.audioCache.selectCache("Podcast17358_cache.dat");
		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCacheService(podcast.audioCache);
		}
		// The reload starts only after the cache file is selected, because the reload task reads
		// statuses from it.
		podcast.startCacheLoad();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// audioCache keeps its reference here; only the flag and the adapter are reset.
		podcast.cacheBound = false;
		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCacheService((PlaylistListener) null);
		}
	}
}
