/*
 * AsyncTask that walks Podcast17372's playlist against the cache service and player, fixing stale
 * cache statuses in doInBackground and, if any changed, redrawing the list in onPostExecute.
 * Connections start it only while cacheTask is null, and onPostExecute clears cacheTask so a later
 * connect can start another.
 */
package com.mivorio.dev529694.app550333;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles Podcast17372's cache statuses with the player in a background thread.
 */
final class Podcast17372_CacheRefreshTask extends AsyncTask {
	final Podcast17372 podcast;

	Podcast17372_CacheRefreshTask(Podcast17372 podcast) {
		this.podcast = podcast;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		boolean modified = false;
		if (podcast.playlist != null && podcast.cacheService != null) {
			boolean mounted = StorageChecker.isStorageMounted();
			boolean queueStorage = StorageChecker.isExternalStorageAvailable();
			boolean playerPlaylist = podcast.audioService != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
			// playerTrack is the player's current item only when the service holds this same
			// playlist, else AudioItem.empty().
			AudioItem playerTrack = playerPlaylist ? podcast.audioService.getCurrentItem() : AudioItem.empty();
			int count = podcast.playlist.size();
			// The loop ends early once the task is cancelled; null items are skipped.
			for (int i = 0; i < count && !isCancelled(); ++i) {
				AudioItem next = podcast.playlist.getItem(i);
				if (next == null) {
					continue;
				}
				String uri = next.getUri();
				boolean currentTrack = next.isSameItem(playerTrack);
				if (podcast.cacheService.hasItem(uri)) {
					CacheItem cacheItem = podcast.cacheService.getItem(uri);
					// A downloaded flag whose file is gone (or whose storage is unmounted) is cleared.
					if (cacheItem.isCached() && (!mounted || !Podcast17372.hasCachedFile(podcast, uri))) {
						podcast.cacheService.setDownloaded(uri, false);
						modified = true;
					}
					if (podcast.audioService != null) {
						CacheStatus status = cacheItem.getStatus();
						// Queued items are re-requested only with external storage available, and
						// only when downloadable and not a live stream.
						if (queueStorage && status == CacheStatus.QUEUED) {
							if (next.isDownloadable() && !next.getTrackType().isLiveStream()) {
								podcast.cacheService.requestDownload(uri, false, false);
							}
						} else if ((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING || status == CacheStatus.PAUSED)
								&& (!playerPlaylist || !currentTrack)) {
							// A playing, streaming or paused status on any row the player is not
							// on is reset to STOPPED.
							podcast.cacheService.setStatus(uri, CacheStatus.STOPPED);
							modified = true;
						}
					}
				}
				// This runs even when the URI has no cache item, so the player's row always gets
				// its live state.
				if (playerPlaylist && currentTrack) {
					if (podcast.audioService.isPlaying()) {
						podcast.cacheService.setStatus(uri, podcast.audioService.isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING);
						modified = true;
					} else if (podcast.audioService.isPaused()) {
						podcast.cacheService.setStatus(uri, CacheStatus.PAUSED);
						modified = true;
					}
				}
			}
		}
		return Boolean.valueOf(modified);
	}

	@Override
	protected final void onPostExecute(Object result) {
		// The list is redrawn only when something changed and the task was not cancelled.
		if (!isCancelled() && ((Boolean) result).booleanValue()) {
			BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		podcast.cacheTask = null;
	}
}
