package com.mivorio.dev529694.app550333;

/**
 * Posted by Podcast17372_Episode's cache receiver a while after a DELETED broadcast: shows the player state, or
 * else the cache status of the shown track.
 */
final class Podcast17372_ClearStatusTask implements Runnable {
	final Podcast17372_Episode$AudioCacheServiceReceiver receiver;

	Podcast17372_ClearStatusTask(Podcast17372_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void run() {
		Podcast17372_Episode episode = receiver.episode;
		if (episode.audioService != null && episode.audioService.isPlaying()) {
			Podcast17372_Episode.showStatus(episode, CacheStatus.PLAYING);
		} else if (episode.audioService != null && episode.audioService.isPaused()) {
			Podcast17372_Episode.showStatus(episode, CacheStatus.PAUSED);
		} else if (episode.cacheService != null) {
			Podcast17372_Episode.showStatus(episode, episode.cacheService.getStatus(episode.getCurrentUrl()));
		}
		episode.updateDownloadItems();
	}
}
