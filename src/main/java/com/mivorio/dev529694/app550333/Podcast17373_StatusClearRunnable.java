package com.mivorio.dev529694.app550333;

/**
 * Posted by Podcast17373_Episode's cache receiver a while after a DELETED broadcast: shows the player state, or
 * else the cache status of the shown track.
 */
final class Podcast17373_StatusClearRunnable implements Runnable {
	final Podcast17373_Episode$AudioCacheServiceReceiver receiver;

	Podcast17373_StatusClearRunnable(Podcast17373_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void run() {
		Podcast17373_Episode episode = receiver.episode;
		if (episode.audioService != null && episode.audioService.isPlaying()) {
			episode.setStatusText(CacheStatus.PLAYING);
		} else if (episode.audioService != null && episode.audioService.isPaused()) {
			episode.setStatusText(CacheStatus.PAUSED);
		} else if (episode.cacheService != null) {
			episode.setStatusText(episode.cacheService.getStatus(episode.getCurrentUrl()));
		}
		episode.updateDownloadItems();
	}
}
