/*
 * Picks the status to show. The player's playing or paused state comes first; otherwise the cache
 * status of the current file is used. With neither service bound no status is set, but the menu is
 * refreshed in every case.
 */
package com.mivorio.dev529694.app550333;

/**
 * Posted 4.5 s after a DELETED broadcast by Podcast17360_Episode's cache receiver: shows the player's state,
 * or else the cache status of the episode.
 */
final class Podcast17360_StatusResetTask implements Runnable {
    final Podcast17360_Episode$AudioCacheServiceReceiver receiver;

    Podcast17360_StatusResetTask(Podcast17360_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode.setStatus(CacheStatus.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.setStatus(CacheStatus.PAUSED);
            } else if (receiver.episode.audioCache != null) {
                receiver.episode.setStatus(receiver.episode.audioCache.getStatus(receiver.episode.getCurrentFile()));
            }
        } else if (receiver.episode.audioCache != null) {
            receiver.episode.setStatus(receiver.episode.audioCache.getStatus(receiver.episode.getCurrentFile()));
        }

        // Runs even when no status was set.
        receiver.episode.updateMenuItems();
    }
}
