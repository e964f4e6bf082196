/*
 * Connection of Podcast17356's episode screen to AudioCacheService. Once bound, it selects this
 * podcast's cache file, shows the cache status of the episode at currentTrack and updates the menu
 * items. The saved position is restored only when the player is not on this track.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Podcast17356_Episode's AudioCacheService connection: selects this podcast's cache file, shows the episode's
 * cache status and restores its saved position unless it is the track playing.
 */
final class Podcast17356_AudioCacheServiceConnection implements ServiceConnection {
	final Podcast17356_Episode episode;

	Podcast17356_AudioCacheServiceConnection(Podcast17356_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		episode.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		// The bound flag is set even when getService returns null; in that case every later step
		// is skipped.
		episode.cacheServiceBound = true;
		if (episode.cacheService != null) {
			// The cache file is selected first, so the status and progress reads below come from
			// this podcast's cache.
			episode.cacheService.selectCache("Podcast17356_cache.dat");
			if (episode.playlist != null) {
				AudioItem current = episode.playlist.getItem(episode.currentTrack);
				if (current != null) {
					episode.updateStatus(current.getUri());
					// The player is on this track only when it holds an equal playlist and its
					// track index is currentTrack.
					boolean playing = episode.audioService != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
							&& episode.audioService.getTrackIndex() == episode.currentTrack;
					if (!playing) {
						episode.restoreProgress(current.getUri());
					}
				}
				episode.updateMenuItems();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		episode.cacheServiceBound = false;
		episode.cacheService = null;
	}
}
