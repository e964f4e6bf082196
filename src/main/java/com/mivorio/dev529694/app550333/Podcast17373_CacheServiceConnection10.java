/*
 * Binds Podcast17373_Episode to AudioCacheService: on connect it stores the service and selects
 * the Podcast17373_cache.dat cache before any lookup. It then shows the cache status of the track
 * at episode.currentTrack and, unless the player is on that same track of the same playlist, loads
 * its saved position, then refreshes the download items. On disconnect it clears the bound flag
 * and the service reference.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * AudioCacheService connection of Podcast17373_Episode: selects the podcast's cache file, shows the shown
 * track's cache status and, unless the player is on it, its saved position.
 */
final class Podcast17373_CacheServiceConnection10 implements ServiceConnection {
	final Podcast17373_Episode episode;

	Podcast17373_CacheServiceConnection10(Podcast17373_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		ServiceBinder binder = (ServiceBinder) service;
		episode.cacheService = (AudioCacheService) binder.getService();
		episode.cacheServiceBound = true;
		if (episode.cacheService != null) {
			episode.cacheService.selectCache("Podcast17373_cache.dat");
			if (episode.playlist != null) {
				AudioItem current = episode.playlist.getItem(episode.currentTrack);
				if (current != null) {
					episode.updateStatusForFile(current.getUri());
					boolean playing = episode.audioService != null
							&& episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
							&& episode.audioService.getTrackIndex() == episode.currentTrack;
					if (!playing) {
						episode.updateCachedProgress(current.getUri());
					}
				}
				episode.updateDownloadItems();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		episode.cacheServiceBound = false;
		episode.cacheService = null;
	}
}
