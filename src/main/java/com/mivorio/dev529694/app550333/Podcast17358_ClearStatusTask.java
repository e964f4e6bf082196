/*
 * Runnable posted with a delay by the cache receiver after it shows a deleted notice. When it
 * runs, it replaces the notice with a status taken first from the player and then from the cache,
 * and refreshes both menus.
 */
package com.mivorio.dev529694.app550333;

/**
 * Posted after Podcast17358_Episode's episode file was deleted: shows the player's or the cache's status again.
 */
final class Podcast17358_ClearStatusTask implements Runnable {
	final Podcast17358_Episode$AudioCacheServiceReceiver receiver;

	Podcast17358_ClearStatusTask(Podcast17358_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void run() {
		Podcast17358_Episode episode = receiver.episode;
		// Playing wins over paused, and both win over the stored cache status. With neither
		// service available no status is set, but the menus still refresh.
		if (episode.audioService != null && episode.audioService.isPlaying()) {
			episode.setStatusView(CacheStatus.PLAYING);
		} else if (episode.audioService != null && episode.audioService.isPaused()) {
			episode.setStatusView(CacheStatus.PAUSED);
		} else if (episode.cacheService != null) {
			episode.setStatusView(episode.cacheService.getStatus(episode.getCurrentUrl()));
		}
		episode.updateMenuVisibility();
		episode.updateDownloadMenu();
	}
}
