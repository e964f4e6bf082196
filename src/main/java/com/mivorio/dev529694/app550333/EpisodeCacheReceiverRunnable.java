/*
 * Refreshes the episode screen's status display and menu after a cache broadcast, preferring the
 * player's playing or paused state over the status stored in the cache service.
 */
package com.mivorio.dev529694.app550333;

/**
 * Updates the shown episode status and menu items after the cache receiver fired
 */
final class EpisodeCacheReceiverRunnable implements Runnable {

    /**
     * Parent cache service receiver
     */
    final Podcast17353_Episode$AudioCacheServiceReceiver receiver;

    /**
     * Constructor
     */
    EpisodeCacheReceiverRunnable(Podcast17353_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        // Falls back to the cache service's status for the current URL when the player is neither
        // playing nor paused or unbound; with neither service nothing is shown, but menu items are
        // still updated.
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode.showStatus(CacheStatus.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.showStatus(CacheStatus.PAUSED);
            } else if (receiver.episode.cacheService != null) {
                receiver.episode.showStatus(receiver.episode.cacheService.getStatus(receiver.episode.getCurrentUrl()));
            }
        } else if (receiver.episode.cacheService != null) {
            receiver.episode.showStatus(receiver.episode.cacheService.getStatus(receiver.episode.getCurrentUrl()));
        }

        receiver.episode.updateMenuItems();
    }
}
