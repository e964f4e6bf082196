package com.mivorio.dev529694.app550333;

/**
 * Posted by Podcast17376_Episode$AudioCacheServiceReceiver after a download was deleted: shows the player's
 * state, or else the cache status of the shown track, and updates the menu.
 */
final class Podcast17376_ClearStatusRunnable implements Runnable {
    final Podcast17376_Episode$AudioCacheServiceReceiver receiver;

    Podcast17376_ClearStatusRunnable(Podcast17376_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        Podcast17376_Episode episode = receiver.activity;
        if (episode.audioService != null && episode.audioService.isPlaying()) {
            episode.showStatus(CacheStatus.PLAYING);
        } else if (episode.audioService != null && episode.audioService.isPaused()) {
            episode.showStatus(CacheStatus.PAUSED);
        } else if (episode.cacheService != null) {
            episode.showStatus(episode.cacheService.getStatus(episode.getCurrentFileUrl()));
        }
        episode.updateMenuItems();
    }
}
