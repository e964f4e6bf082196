/*
 * Runnable that picks the episode's status from the audio service first, playing before paused,
 * and otherwise asks the cache service for the current URI's status.
 */
package com.mivorio.dev529694.app550333;

/**
 * Resets the status line from the player state or the cache status, some time after a delete
 */
final class Podcast17369_StatusResetTask implements Runnable {
    final Podcast17369_Episode$AudioCacheServiceReceiver receiver;

    Podcast17369_StatusResetTask(Podcast17369_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        Podcast17369_Episode episode = receiver.episode;
        if (episode.audioService != null && episode.audioService.isPlaying()) {
            episode.updateStatus(CacheStatus.PLAYING);
        } else if (episode.audioService != null && episode.audioService.isPaused()) {
            episode.updateStatus(CacheStatus.PAUSED);
        } else if (episode.cacheService != null) {
            // With neither service bound, the status stays as it was, but the options menu is
            // still refreshed.
            episode.updateStatus(episode.cacheService.getStatus(episode.getCurrentUri()));
        }
        episode.updateOptionsMenu();
    }
}
