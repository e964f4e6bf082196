/*
 * Resets the episode's status line from the audio service, preferring PLAYING, then PAUSED, and
 * otherwise the cache service's status for the current URI. It then refreshes the menu items.
 */
package com.mivorio.dev529694.app550333;

/**
 * Resets the status line from the player state or the cache status, some time after a delete
 */
final class Podcast17368_StatusClearTask implements Runnable {
    final Podcast17368_Episode$AudioCacheServiceReceiver receiver;

    Podcast17368_StatusClearTask(Podcast17368_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        Podcast17368_Episode episode = receiver.activity;
        if (episode.audioService != null && episode.audioService.isPlaying()) {
            episode.showStatus(CacheStatus.PLAYING);
        } else if (episode.audioService != null && episode.audioService.isPaused()) {
            episode.showStatus(CacheStatus.PAUSED);
        } else if (episode.cacheService != null) {
            // If neither service is bound, no status is set, but the menu items are still
            // refreshed.
            episode.showStatus(episode.cacheService.getStatus(episode.getCurrentUri()));
        }
        episode.updateMenuItems();
    }
}
