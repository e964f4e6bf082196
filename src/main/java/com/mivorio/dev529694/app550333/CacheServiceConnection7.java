/*
 * Binds the podcast screen to the audio cache service. On connect it stores the service, loads the
 * cache file, gives the service to the list adapter and starts a CacheRefreshTask3. On disconnect
 * it cancels that task and clears the cache references and the status listener.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {
	final Podcast17367 podcast;

	CacheServiceConnection7(Podcast17367 podcast) {
		this.podcast = podcast;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		this.podcast.audioCacheService = ((AudioCacheService) ((ServiceBinder) service).getService());
		this.podcast.audioCacheBound = true;
		// The cache file is loaded before the refresh task starts at the end of this method, so
		// the task works on loaded records.
		this.podcast.audioCacheService.loadCache("Podcast17367_cache.dat");

		if ((this.podcast.audioService != null) && (this.podcast.playlist != null)) {
			Playlist current = this.podcast.audioService.getPlaylist();

			// Playback is marked as user initiated only when the service already holds this
			// podcast's playlist.
			if (this.podcast.playlist.isSamePlaylist(current))
				this.podcast.audioService.setUserInitiated(true);
		}
		PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCacheService(this.podcast.audioCacheService);
		}
		this.podcast.cacheLoadTask = new CacheRefreshTask3(this.podcast);
		this.podcast.cacheLoadTask.execute();
	}

	public void onServiceDisconnected(ComponentName name) {
		this.podcast.audioCacheBound = false;
		if (this.podcast.cacheLoadTask != null) {
			// cancel(true) may interrupt the background thread; the task also checks isCancelled
			// between tracks.
			this.podcast.cacheLoadTask.cancel(true);
			this.podcast.cacheLoadTask = null;
		}
		this.podcast.audioCacheService = null;
		this.podcast.cacheStatusListener = null;
		PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();

		if (adapter != null)
			adapter.setCacheService((PlaylistListener) null);
	}
}
