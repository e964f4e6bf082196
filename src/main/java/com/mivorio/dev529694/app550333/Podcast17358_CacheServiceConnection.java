/*
 * Binds Podcast17358_Episode to the audio cache service. Once connected it stores the service and
 * selects the podcast's cache file. For the shown track it then refreshes the status and, unless
 * the player is on that track, restores the saved progress. The menus are updated last. A
 * disconnect clears both the flag and the service reference.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Podcast17358_Episode's AudioCacheService connection: selects this podcast's cache file, shows the episode's
 * cache status and restores its saved position unless it is the track playing.
 */
final class Podcast17358_CacheServiceConnection implements ServiceConnection {
	final Podcast17358_Episode episode;

	Podcast17358_CacheServiceConnection(Podcast17358_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		episode.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		episode.cacheBound = true;
		if (episode.cacheService != null) {
			// The cache file is selected before any status or progress is read, so lookups hit
			// this podcast's entries.
			episode.cacheService.selectCache("Podcast17358_cache.dat");
			if (episode.playlist != null) {
				AudioItem current = episode.playlist.getItem(episode.currentTrack);
				if (current != null) {
					episode.refreshStatus(current.getUri());
					// Playing means the service holds the same playlist at the same index. In that
					// case the stored progress is not applied.
					boolean playing = episode.audioService != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
							&& episode.audioService.getTrackIndex() == episode.currentTrack;
					if (!playing) {
						episode.updateProgress(current.getUri());
					}
				}
				episode.updateMenuVisibility();
				episode.updateDownloadMenu();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		episode.cacheBound = false;
		episode.cacheService = null;
	}
}
