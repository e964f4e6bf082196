/*
 * Decides which status to show once the delay ends. The player's playing or paused state comes
 * first; otherwise the cache service's status for the current file URL is used. With neither
 * service bound no status is shown, and the menu is refreshed in every case.
 */
package com.mivorio.dev529694.app550333;

/**
 * Posted 4.5 s after a DELETED broadcast by Podcast17361_Episode's cache receiver: shows the player's state,
 * or else the cache status of the episode.
 */
final class Podcast17361_ClearStatusTask implements Runnable {
    final Podcast17361_Episode$AudioCacheServiceReceiver receiver;

    Podcast17361_ClearStatusTask(Podcast17361_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode.showStatus(CacheStatus.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.showStatus(CacheStatus.PAUSED);
            } else if (receiver.episode.cacheService != null) {
                receiver.episode.showStatus(receiver.episode.cacheService.getStatus(receiver.episode.getCurrentFileUrl()));
            }
        } else if (receiver.episode.cacheService != null) {
            receiver.episode.showStatus(receiver.episode.cacheService.getStatus(receiver.episode.getCurrentFileUrl()));
        }

        // Runs even when showStatus was not called.
        receiver.episode.updateMenuItems();
    }
}
