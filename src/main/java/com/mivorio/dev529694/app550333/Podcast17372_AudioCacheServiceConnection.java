/*
 * ServiceConnection for Podcast17372's audio cache service. On connect it stores the service,
 * selects the podcast's cache file, marks the player as user-initiated when it holds this screen's
 * playlist, gives the service to the list adapter and starts a cache refresh unless one is
 * running. On disconnect it clears the bound flag and detaches the adapter, but keeps
 * cacheService.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * AudioCacheService connection of Podcast17372: selects the podcast's cache file and gives the list
 * rows their cache source.
 */
final class Podcast17372_AudioCacheServiceConnection implements ServiceConnection {
	final Podcast17372 podcast;

	Podcast17372_AudioCacheServiceConnection(Podcast17372 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder iBinder) {
		ServiceBinder binder = (ServiceBinder) iBinder;
		podcast.cacheService = (AudioCacheService) binder.getService();
		podcast.audioCacheBound = true;

		podcast.cacheService.selectCache("Podcast17372_cache.dat");

		if (podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
			podcast.audioService.setUserInitiated(true);
		}

		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCacheService(podcast.cacheService);
		}
		// Podcast17372_CacheRefreshTask nulls cacheTask in onPostExecute, so a refresh in flight
		// is not started twice.
		if (podcast.cacheTask == null) {
				podcast.cacheTask = new Podcast17372_CacheRefreshTask(podcast);
				podcast.cacheTask.execute();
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
