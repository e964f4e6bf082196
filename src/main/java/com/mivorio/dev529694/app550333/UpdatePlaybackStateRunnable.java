package com.mivorio.dev529694.app550333;

/**
 * Shows the episode's status, preferring the service's live play state over the cache.
 */
final class UpdatePlaybackStateRunnable implements Runnable {
    final Podcast17359_Episode.AudioCacheServiceReceiver receiver;

    UpdatePlaybackStateRunnable(Podcast17359_Episode.AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                Podcast17359_Episode.updateStatus(receiver.episode, CacheStatus.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                Podcast17359_Episode.updateStatus(receiver.episode, CacheStatus.PAUSED);
            } else {
                // When the service is neither playing nor paused, the cache's stored status for
                // the current file applies.
                if (receiver.episode.cacheService != null) {
                    Podcast17359_Episode.updateStatus(receiver.episode,
                            receiver.episode.cacheService.getStatus(receiver.episode.getCurrentFileUri()));
                }
            }
        } else if (receiver.episode.cacheService != null) {
            Podcast17359_Episode.updateStatus(receiver.episode, receiver.episode.cacheService.getStatus(receiver.episode.getCurrentFileUri()));
        }
        // The menu is updated even when neither service is bound.
        receiver.episode.updateMenuVisibility();
    }
}
