/*
 * Resets Podcast17357_Episode's status line via the receiver's episode. Playing takes precedence
 * over paused, and the cache's stored status for the current URI shows only when the player is
 * neither or unbound. Menu items refresh on every run, even if no status was set.
 */
package com.mivorio.dev529694.app550333;

/**
 * Posted after Podcast17357_Episode's episode file was deleted: shows the player's or the cache's status again.
 */
final class Podcast17357_DeletedStatusReset implements Runnable {
	final Podcast17357_Episode$AudioCacheServiceReceiver receiver;

	Podcast17357_DeletedStatusReset(Podcast17357_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void run() {
		Podcast17357_Episode episode = receiver.episode;
		if (episode.audioService != null && episode.audioService.isPlaying()) {
			episode.setStatusText(CacheStatus.PLAYING);
		} else if (episode.audioService != null && episode.audioService.isPaused()) {
			episode.setStatusText(CacheStatus.PAUSED);
		} else if (episode.cacheService != null) {
			episode.setStatusText(episode.cacheService.getStatus(episode.getCurrentUri()));
		}
		episode.updateMenuItems();
	}
}
