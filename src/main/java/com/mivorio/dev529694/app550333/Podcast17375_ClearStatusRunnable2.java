package com.mivorio.dev529694.app550333;

/**
 * Posted by Podcast17375_Episode's cache receiver a while after a DELETED broadcast: shows the player state, or
 * else the cache status of the shown track.
 */
final class Podcast17375_ClearStatusRunnable2 implements Runnable {
	final Podcast17375_Episode$AudioCacheServiceReceiver receiver;

	Podcast17375_ClearStatusRunnable2(Podcast17375_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void run() {
		Podcast17375_Episode episode = receiver.episode;
		if (episode.audioService != null && episode.audioService.isPlaying()) {
			episode.showStatus(CacheStatus.PLAYING);
		} else if (episode.audioService != null && episode.audioService.isPaused()) {
			episode.showStatus(CacheStatus.PAUSED);
		} else if (episode.audioCache != null) {
			episode.showStatus(episode.audioCache.getStatus(episode.getCurrentFile()));
		}
		episode.updateDownloadItems();
	}
}
