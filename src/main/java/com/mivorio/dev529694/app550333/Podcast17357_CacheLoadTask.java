/*
 * Reconciles each playlist entry's cache record off the main thread. An entry marked cached whose
 * file isn't available is reset to not downloaded. Any playing, streaming or paused status on an
 * entry other than the player's current track becomes STOPPED, and the current track takes the
 * player's live state. Any write flags a change. onPostExecute releases trackInfoTask only if it
 * still points here and redraws the list only when flagged.
 */
package com.mivorio.dev529694.app550333;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles Podcast17357's cache statuses with the files on disk and the player's state, off the main
 * thread; redraws the list when something changed.
 */
final class Podcast17357_CacheLoadTask extends AsyncTask<Object, Void, Boolean> {
	final Podcast17357 podcast;

	Podcast17357_CacheLoadTask(Podcast17357 podcast) {
		this.podcast = podcast;
	}

	@Override
	protected final Boolean doInBackground(Object... params) {
		boolean modified = false;
		Playlist playlist = podcast.playlist;
		AudioCacheService cache = podcast.audioCacheService;
		AudioService service = podcast.audioService;
		if (playlist != null && cache != null) {
			// This is false when the player is unbound or holds another playlist; then the check
			// below that needs both never matches an entry.
			boolean playerPlaylist = service != null && playlist.isSamePlaylist(service.getPlaylist());
			AudioItem playerTrack = playerPlaylist ? service.getCurrentItem() : AudioItem.empty();
			// isCancelled is tested per entry, so a cancel stops between entries, and earlier
			// writes stay in the cache.
			for (int i = 0; i < playlist.size() && !isCancelled(); ++i) {
				AudioItem next = playlist.getItem(i);
				if (next == null) {
					continue;
				}
				String uri = next.getUri();
				boolean current = next.isSameItem(playerTrack);
				if (cache.hasItem(uri)) {
					CacheItem cacheItem = cache.getItem(uri);
					if (cacheItem.isCached() && !podcast.isCachedFileAvailable(uri)) {
						cache.setDownloaded(uri, false);
						modified = true;
					}
					CacheStatus status = cacheItem.getStatus();
					if ((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING || status == CacheStatus.PAUSED) && !(playerPlaylist && current)) {
						cache.setStatus(uri, CacheStatus.STOPPED);
						modified = true;
					}
				}
				if (playerPlaylist && current) {
					if (service.isPlaying()) {
						cache.setStatus(uri, service.isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING);
						modified = true;
					} else if (service.isPaused()) {
						cache.setStatus(uri, CacheStatus.PAUSED);
						modified = true;
					}
				}
			}
		}
		return Boolean.valueOf(modified);
	}

	@Override
	protected final void onPostExecute(Boolean modified) {
		if (podcast.trackInfoTask == this) {
			podcast.trackInfoTask = null;
		}
		if (modified.booleanValue()) {
			BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
