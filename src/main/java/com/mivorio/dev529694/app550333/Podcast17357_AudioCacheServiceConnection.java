/*
 * Binds Podcast17357 to the AudioCacheService. On connect it stores the service on the activity,
 * sets audioServiceBound, selects this podcast's own cache file and, if the list adapter already
 * exists, makes the service its cache source. On disconnect it clears that flag and detaches the
 * adapter's source, while audioCacheService keeps its last reference.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Podcast17357's AudioCacheService connection: selects this podcast's cache file and gives the list rows
 * their cache source.
 */
final class Podcast17357_AudioCacheServiceConnection implements ServiceConnection {
	final Podcast17357 podcast;

	Podcast17357_AudioCacheServiceConnection(Podcast17357 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		podcast.audioServiceBound = true;
		podcast.audioCacheService.selectCache("Podcast17357_cache.dat");
		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCacheService(podcast.audioCacheService);
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		podcast.audioServiceBound = false;
		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCacheService((PlaylistListener) null);
		}
	}
}
