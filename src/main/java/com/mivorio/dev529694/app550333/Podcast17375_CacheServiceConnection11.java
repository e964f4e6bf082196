/*
 * Binds Podcast17375_Episode to AudioCacheService: on connect it selects the cache file and, for
 * the shown track, refreshes its status, position and download items; on disconnect it resets the
 * flag and the service reference.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * AudioCacheService connection of Podcast17375_Episode: selects the podcast's cache file, shows the shown
 * track's cache status and, unless the player is on it, its saved position.
 */
final class Podcast17375_CacheServiceConnection11 implements ServiceConnection {
	final Podcast17375_Episode episode;

	Podcast17375_CacheServiceConnection11(Podcast17375_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		ServiceBinder binder = (ServiceBinder) service;
		episode.audioCache = (AudioCacheService) binder.getService();
		episode.cacheServiceBound = true;
		if (episode.audioCache != null) {
			episode.audioCache.selectCache("Podcast17375_cache.dat");
			if (episode.playlist != null) {
				AudioItem current = episode.playlist.getItem(episode.currentTrack);
				if (current != null) {
					episode.updateStatus(current.getUri());
					// The player is on the shown track only when it holds the same playlist at
					// index currentTrack; the saved position is then skipped, since the progress
					// runnable shows the live one.
					boolean playing = episode.audioService != null
							&& episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
							&& episode.audioService.getTrackIndex() == episode.currentTrack;
					if (!playing) {
						episode.updateProgressFor(current.getUri());
					}
				}
				// Runs even when the shown track is missing from the playlist.
				episode.updateDownloadItems();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		episode.cacheServiceBound = false;
		episode.audioCache = null;
	}
}
