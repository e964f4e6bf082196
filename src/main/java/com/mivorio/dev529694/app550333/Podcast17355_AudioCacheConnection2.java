package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * AudioCacheService connection of Podcast17355's episode screen: selects the podcast's cache, shows
 * the episode's cache status and saved position, and updates the download menu.
 */
final class Podcast17355_AudioCacheConnection2 implements ServiceConnection {
	final Podcast17355_Episode episode;

	Podcast17355_AudioCacheConnection2(Podcast17355_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		episode.audioCache = (AudioCacheService) ((ServiceBinder) service).getService();
		episode.cacheBound = true;
		if (episode.audioCache == null) {
			return;
		}
		episode.audioCache.selectCache("Podcast17355_cache.dat");
		if (episode.playlist != null) {
			AudioItem current = episode.playlist.getItem(episode.currentTrack);
			if (current != null) {
				episode.updateStatusFor(current.getUri());
				// The live position wins while the player is on this track.
				if (episode.audioService == null || !(episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
						&& episode.audioService.getTrackIndex() == episode.currentTrack)) {
					episode.restoreSavedProgress(current.getUri());
				}
			}
			episode.updateDownloadMenu();
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		episode.cacheBound = false;
		episode.audioCache = null;
	}
}
