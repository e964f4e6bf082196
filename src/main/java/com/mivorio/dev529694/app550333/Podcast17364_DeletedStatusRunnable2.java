/*
 * Chooses the status shown for the current episode: playing and paused from the audio service come
 * first, then the cache service's status for the current URI.
 */
package com.mivorio.dev529694.app550333;

/**
 * Resets the status line from the player state or the cache status, some time after a delete
 */
final class Podcast17364_DeletedStatusRunnable2 implements Runnable {
    final Podcast17364_Episode$AudioCacheServiceReceiver receiver;

    Podcast17364_DeletedStatusRunnable2(Podcast17364_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        Podcast17364_Episode episode = receiver.episode;
        if (episode.audioService != null && episode.audioService.isPlaying()) {
            episode.setStatus(CacheStatus.PLAYING);
        } else if (episode.audioService != null && episode.audioService.isPaused()) {
            episode.setStatus(CacheStatus.PAUSED);
        } else if (episode.cacheService != null) {
            episode.setStatus(episode.cacheService.getStatus(episode.getCurrentUri()));
        }
        // Menu items are updated even when no status changed.
        episode.updateMenuItems();
    }
}
