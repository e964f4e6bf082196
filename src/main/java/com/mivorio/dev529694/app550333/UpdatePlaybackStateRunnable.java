/*
 * Pushes the current playback status to the receiver's activity. A live audio service's playing or
 * paused state comes first; otherwise the cached status for the current file is used if the cache
 * service is bound. Menu visibility is refreshed on every run, even when neither service is
 * available.
 */
package com.mivorio.dev529694.app550333;

final class UpdatePlaybackStateRunnable implements Runnable {
    final Podcast17359_Episode$AudioCacheServiceReceiver receiver;

    UpdatePlaybackStateRunnable(Podcast17359_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        if (receiver.activity.audioService != null) {
            if (receiver.activity.audioService.isPlaying()) {
                receiver.activity.updateStatus(CacheStatus.PLAYING);
            } else if (receiver.activity.audioService.isPaused()) {
                receiver.activity.updateStatus(CacheStatus.PAUSED);
            } else {
                if (receiver.activity.cacheService != null) {
                    receiver.activity.updateStatus(
                            receiver.activity.cacheService.getStatus(receiver.activity.getCurrentFileUri()));
                }
            }
        } else if (receiver.activity.cacheService != null) {
            receiver.activity.updateStatus(receiver.activity.cacheService.getStatus(receiver.activity.getCurrentFileUri()));
        }
        receiver.activity.updateMenuVisibility();
    }
}
