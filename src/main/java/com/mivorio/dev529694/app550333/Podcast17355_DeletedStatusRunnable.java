package com.mivorio.dev529694.app550333;

/**
 * Posted after a download was deleted: shows the player's state, or else the cache's status of the
 * episode, and updates the download menu.
 */
final class Podcast17355_DeletedStatusRunnable implements Runnable {
	final Podcast17355_Episode$AudioCacheServiceReceiver receiver;

	Podcast17355_DeletedStatusRunnable(Podcast17355_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void run() {
		Podcast17355_Episode episode = receiver.episode;
		if (episode.audioService != null && episode.audioService.isPlaying()) {
			Podcast17355_Episode.displayStatus(episode, CacheStatus.PLAYING);
		} else if (episode.audioService != null && episode.audioService.isPaused()) {
			Podcast17355_Episode.displayStatus(episode, CacheStatus.PAUSED);
		} else if (episode.audioCache != null) {
			Podcast17355_Episode.displayStatus(episode, episode.audioCache.getStatus(episode.getCurrentUrl()));
		}
		episode.updateDownloadMenu();
	}
}
