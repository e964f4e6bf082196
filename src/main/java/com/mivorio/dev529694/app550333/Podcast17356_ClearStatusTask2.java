/*
 * Restores Podcast17356_Episode's status line through the receiver's episode. A playing player
 * wins over a paused one, and only when the player is neither, or is unbound, does the cache's
 * stored status for the current file show. Menu items are refreshed on every run, even when no
 * status was set.
 */
package com.mivorio.dev529694.app550333;

/**
 * Posted after Podcast17356_Episode's episode file was deleted: shows the player's or the cache's status again.
 */
final class Podcast17356_ClearStatusTask2 implements Runnable {
	final Podcast17356_Episode$AudioCacheServiceReceiver receiver;

	Podcast17356_ClearStatusTask2(Podcast17356_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void run() {
		Podcast17356_Episode episode = receiver.episode;
		if (episode.audioService != null && episode.audioService.isPlaying()) {
			episode.setStatusText(CacheStatus.PLAYING);
		} else if (episode.audioService != null && episode.audioService.isPaused()) {
			episode.setStatusText(CacheStatus.PAUSED);
		} else if (episode.cacheService != null) {
			episode.setStatusText(episode.cacheService.getStatus(episode.getCurrentFile()));
		}
		episode.updateMenuItems();
	}
}
