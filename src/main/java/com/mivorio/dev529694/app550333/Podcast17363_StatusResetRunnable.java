/*
 * Picks the status to show after a cache entry is deleted: the player's playing or paused state
 * wins, and otherwise the cache service's status for the current URI is used.
 */
package com.mivorio.dev529694.app550333;

/**
 * Posted 4.5 s after a DELETED broadcast by Podcast17363_Episode's cache receiver: shows the player's state,
 * or else the cache status of the episode.
 */
final class Podcast17363_StatusResetRunnable implements Runnable {
    final Podcast17363_Episode$AudioCacheServiceReceiver receiver;

    Podcast17363_StatusResetRunnable(Podcast17363_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        // A bound but idle audio service and no audio service at all lead to the same cache
        // lookup; if the cache service is also missing, the status stays as it was.
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode.setStatus(CacheStatus.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.setStatus(CacheStatus.PAUSED);
            } else if (receiver.episode.audioCacheService != null) {
                receiver.episode.setStatus(receiver.episode.audioCacheService.getStatus(receiver.episode.getCurrentUri()));
            }
        } else if (receiver.episode.audioCacheService != null) {
            receiver.episode.setStatus(receiver.episode.audioCacheService.getStatus(receiver.episode.getCurrentUri()));
        }

        // Menu items are refreshed in every case, even when no status was set.
        receiver.episode.refreshMenuItems();
    }
}
