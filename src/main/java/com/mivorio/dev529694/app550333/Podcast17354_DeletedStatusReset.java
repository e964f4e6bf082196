/*
 * Sets the episode's status from the live player first (playing, then paused) and only otherwise
 * from the cache's record for the current URI. With neither service bound the status is left as it
 * is, but the menu items are updated in every case.
 */
package com.mivorio.dev529694.app550333;

/**
 * Posted after Podcast17354_Episode's episode file was deleted: shows the player's or the cache's status again.
 */
final class Podcast17354_DeletedStatusReset implements Runnable {
	final Podcast17354_Episode$AudioCacheServiceReceiver receiver;

	Podcast17354_DeletedStatusReset(Podcast17354_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void run() {
		Podcast17354_Episode episode = receiver.episode;
		if (episode.audioService != null && episode.audioService.isPlaying()) {
			episode.updateStatus(CacheStatus.PLAYING);
		} else if (episode.audioService != null && episode.audioService.isPaused()) {
			episode.updateStatus(CacheStatus.PAUSED);
		} else if (episode.audioCache != null) {
			episode.updateStatus(episode.audioCache.getStatus(episode.getCurrentUri()));
		}
		episode.updateMenuItems();
	}
}
