/*
 * Binds the episode screen to the audio cache service, loads its cache file, then refreshes the
 * shown track's status, its saved progress and the download menu items. Saved progress is restored
 * only when there is no playback service or the service is on another playlist or track.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection2 implements ServiceConnection {
	final Podcast17366_Episode episode;

	EpisodeCacheConnection2(Podcast17366_Episode episode) {
		this.episode = episode;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		this.episode.cacheService = ((AudioCacheService) ((ServiceBinder) service).getService());
		this.episode.cacheServiceBound = true;

		if (this.episode.cacheService != null) {
			this.episode.cacheService.loadCache("Podcast17366_cache.dat");
			if (this.episode.playlist != null) {
				AudioItem item = this.episode.playlist.getItem(this.episode.trackIndex);
				if (item != null) {
					this.episode.refreshStatus(item.getUri());
					if (this.episode.audioService != null) {
						// p is true only when the service plays this playlist at this episode's
						// trackIndex, so the live position is shown instead of the saved one.
						boolean p = (this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) && (this.episode.audioService.getTrackIndex() == this.episode.trackIndex);

						if (!p) {
							this.episode.refreshSavedProgress(item.getUri());
						}
					} else {
						this.episode.refreshSavedProgress(item.getUri());
					}
				}
				// Runs even when the item at trackIndex is null, as long as a playlist exists.
				this.episode.updateDownloadMenuItems();
			}
		}
	}

	public void onServiceDisconnected(ComponentName name) {
		this.episode.cacheServiceBound = false;
		this.episode.cacheService = null;
	}
}
