package com.mivorio.dev529694.app550333;

/**
 * Posted by Podcast17378_Episode$AudioCacheServiceReceiver after a download was deleted: shows the player's
 * state, or else the cache status of the shown track, and updates the menu.
 */
final class Podcast17378_DeletedStatusClearer implements Runnable {
    final Podcast17378_Episode$AudioCacheServiceReceiver receiver;

    Podcast17378_DeletedStatusClearer(Podcast17378_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        Podcast17378_Episode episode = receiver.activity;
        if (episode.audioService != null && episode.audioService.isPlaying()) {
            Podcast17378_Episode.showStatus(episode, CacheStatus.PLAYING);
        } else if (episode.audioService != null && episode.audioService.isPaused()) {
            Podcast17378_Episode.showStatus(episode, CacheStatus.PAUSED);
        } else if (episode.audioCache != null) {
            Podcast17378_Episode.showStatus(episode, episode.audioCache.getStatus(episode.getCurrentUrl()));
        }
        episode.updateMenuItems();
    }
}
