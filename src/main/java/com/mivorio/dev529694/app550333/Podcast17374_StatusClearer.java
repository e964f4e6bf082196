package com.mivorio.dev529694.app550333;

/**
 * Posted by Podcast17374_Episode's cache receiver a while after a DELETED broadcast: shows the player state, or
 * else the cache status of the shown track.
 */
final class Podcast17374_StatusClearer implements Runnable {
	final Podcast17374_Episode$AudioCacheServiceReceiver receiver;

	Podcast17374_StatusClearer(Podcast17374_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void run() {
		Podcast17374_Episode episode = receiver.activity;
		if (episode.audioService != null && episode.audioService.isPlaying()) {
			episode.showStatus(CacheStatus.PLAYING);
		} else if (episode.audioService != null && episode.audioService.isPaused()) {
			episode.showStatus(CacheStatus.PAUSED);
		} else if (episode.cacheService != null) {
			episode.showStatus(episode.cacheService.getStatus(episode.getCurrentUri()));
		}
		episode.updateMenuVisibility();
		episode.updateDownloadMenu();
	}
}
