/*
 * ServiceConnection for Podcast17372_Episode's cache service. On connect it selects the podcast's
 * cache file; for the track at currentTrack it refreshes the status and, unless the player is on
 * that track, calls updateProgress with its URI. It then updates the download menu items. On
 * disconnect it clears the bound flag and the reference.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * AudioCacheService connection of Podcast17372_Episode: selects the podcast's cache file, shows the shown
 * track's cache status and, unless the player is on it, its saved position.
 */
final class Podcast17372_CacheServiceConnection implements ServiceConnection {
	final Podcast17372_Episode episode;

	Podcast17372_CacheServiceConnection(Podcast17372_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		ServiceBinder binder = (ServiceBinder) service;
		episode.cacheService = (AudioCacheService) binder.getService();
		episode.cacheBound = true;
		if (episode.cacheService != null) {
			episode.cacheService.selectCache("Podcast17372_cache.dat");
			if (episode.playlist != null) {
				AudioItem current = episode.playlist.getItem(episode.currentTrack);
				if (current != null) {
					episode.refreshStatus(current.getUri());
					// True only when the service holds this same playlist and its track index
					// equals currentTrack.
					boolean playing = episode.audioService != null
							&& episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
							&& episode.audioService.getTrackIndex() == episode.currentTrack;
					if (!playing) {
						episode.updateProgress(current.getUri());
					}
				}
				episode.updateDownloadItems();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		episode.cacheBound = false;
		episode.cacheService = null;
	}
}
