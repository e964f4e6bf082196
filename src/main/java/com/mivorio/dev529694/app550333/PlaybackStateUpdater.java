/*
 * Refreshes the episode's status text, giving live service state priority. A playing service shows
 * PLAYING and a paused one PAUSED. Otherwise, or with no audio service, the cached status of the
 * current uri is shown if a cache service is present. Menu items update on every run, even with
 * neither service bound.
 */
package com.mivorio.dev529694.app550333;

final class PlaybackStateUpdater implements Runnable {
	final Podcast17365_Episode$AudioCacheServiceReceiver receiver;
	
	PlaybackStateUpdater(Podcast17365_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}
	
	public final void run() {
        if (this.receiver.episode.audioService != null) {
        	if (this.receiver.episode.audioService.isPlaying()) {
        		this.receiver.episode.updateStatusText(CacheStatus.PLAYING);
        	} else {
        		if (this.receiver.episode.audioService.isPaused()) {
        			this.receiver.episode.updateStatusText(CacheStatus.PAUSED);
        		} else {
        			if (this.receiver.episode.cacheService != null) {
        				this.receiver.episode.updateStatusText(this.receiver.episode.cacheService.getStatus(this.receiver.episode.getCurrentUri()));
        			}
        		}
        	}
        } else {
        	if (this.receiver.episode.cacheService != null) {
        		this.receiver.episode.updateStatusText(this.receiver.episode.cacheService.getStatus(this.receiver.episode.getCurrentUri()));
        	}
        }
        this.receiver.episode.updateMenuItems();
	};

}
