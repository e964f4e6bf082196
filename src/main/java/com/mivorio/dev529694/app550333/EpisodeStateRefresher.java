/*
 * Picks the status shown for the episode. Live PLAYING or PAUSED from the playback service comes
 * first; otherwise the cache service's stored status for the current URI is used, and with neither
 * service no status is shown. The download menu items are refreshed in every case.
 */
package com.mivorio.dev529694.app550333;

final class EpisodeStateRefresher implements Runnable {
	/**
	 * The episode is reached through the receiver's episode field.
	 */
	final Podcast17366_Episode$AudioCacheServiceReceiver receiver;

	EpisodeStateRefresher(Podcast17366_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}
	public void run() {
		if (this.receiver.episode.audioService != null) {
			if (this.receiver.episode.audioService.isPlaying()) {
				this.receiver.episode.showStatus(CacheStatus.PLAYING);
			} else if (this.receiver.episode.audioService.isPaused()) {
				this.receiver.episode.showStatus(CacheStatus.PAUSED);
			} else if (this.receiver.episode.cacheService != null) {
				this.receiver.episode.showStatus(this.receiver.episode.cacheService.getStatus(this.receiver.episode.getCurrentUri()));
			}
		} else if (this.receiver.episode.cacheService != null) {
			this.receiver.episode.showStatus(this.receiver.episode.cacheService.getStatus(this.receiver.episode.getCurrentUri()));
		}
		this.receiver.episode.updateDownloadMenuItems();
	}
}
