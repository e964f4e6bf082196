/*
 * When the cache service connects, the episode screen stores it and selects this podcast's cache
 * file. It then shows the cache status of the track on screen and refreshes the menu items. The
 * saved position is restored only when the audio service is not already playing that same track,
 * so the live position is left as it is. Disconnect clears the flag and the reference.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Podcast17354_Episode's AudioCacheService connection: selects this podcast's cache file, shows the episode's
 * cache status and restores its saved position unless it is the track playing.
 */
final class Podcast17354_CacheConnection2 implements ServiceConnection {
	final Podcast17354_Episode episode;

	Podcast17354_CacheConnection2(Podcast17354_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		episode.audioCache = (AudioCacheService) ((ServiceBinder) service).getService();
		episode.cacheServiceBound = true;
		if (episode.audioCache != null) {
			// The file is selected before any status or progress is read from the service.
			episode.audioCache.selectCache("Podcast17354_cache.dat");
			if (episode.playlist != null) {
				AudioItem current = episode.playlist.getItem(episode.currentTrack);
				if (current != null) {
					episode.updateCacheStatus(current.getUri());
					// The track counts as playing when the service holds an equal playlist and its
					// track index equals the screen's.
					boolean playing = episode.audioService != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
							&& episode.audioService.getTrackIndex() == episode.currentTrack;
					if (!playing) {
						episode.restoreSavedProgress(current.getUri());
					}
				}
				// The menu is refreshed even when the current index has no track.
				episode.updateMenuItems();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		episode.cacheServiceBound = false;
		episode.audioCache = null;
	}
}
