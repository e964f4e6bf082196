/*
 * Reconciles the audio cache's per-track records with real storage and playback state on a
 * background thread, then redraws the playlist only if something changed. doInBackground walks the
 * podcast's playlist and resets tracks marked cached whose file is gone or whose storage isn't
 * mounted. It re-requests queued downloads and moves play statuses to match the audio service.
 * onPostExecute calls notifyDataSetChanged when forceRedraw came back true. Without an audio
 * service, only the cached flags are checked.
 */
package com.mivorio.dev529694.app550333;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask3
		extends AsyncTask<Void, Void, Boolean> {
	final Podcast17367 podcast;

	public CacheRefreshTask3(Podcast17367 podcast) {
		this.podcast = podcast;
	}

	protected Boolean doInBackground(Void[] params) {
		boolean forceRedraw = false;

		// Both the playlist and the cache service are required; if either is missing, nothing is
		// checked and false is returned.
		if ((this.podcast.playlist != null) && (this.podcast.audioCacheService != null)) {
			boolean mediaAvailable = StorageChecker.isStorageMounted();
			boolean mediaWritable = StorageChecker.isExternalStorageAvailable();
			int playlistSize;
			String uri;
			AudioItem item;
			int i;
			if (this.podcast.audioService != null) {
				// playingCurrentSet is true only when the service is playing this podcast's
				// playlist; otherwise AudioItem.empty() is what each track is compared with.
				boolean playingCurrentSet = this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist());

				AudioItem itemPlaying = playingCurrentSet ? this.podcast.audioService.getCurrentItem() : AudioItem.empty();

				forceRedraw = false;
				playlistSize = this.podcast.playlist.size();
				i = 0;
				while (i < playlistSize) {
					// Checked on every iteration so that cancel(true), called on service
					// disconnect, ends the walk early; after a cancel, onPostExecute is not run.
					if (isCancelled()) {
						break;
					}
					item = this.podcast.playlist.getItem(i);
					if (item != null) {
						uri = item.getUri();
						boolean playingSameAudio = item.isSameItem(itemPlaying);
						CacheItem cacheItem;

						if (this.podcast.audioCacheService.hasItem(uri)) {
							cacheItem = this.podcast.audioCacheService.getItem(uri);
							// A track marked cached is reset to not downloaded when storage isn't
							// mounted or isTrackCached reports false for its URI.
							if ((cacheItem.isCached()) &&
									((!mediaAvailable) || (!this.podcast.isTrackCached(uri)))) {
								forceRedraw = true;
								this.podcast.audioCacheService.setDownloaded(uri, false);
							}
							// A QUEUED download is re-requested only when storage is writable, the
							// item is downloadable and it isn't a live stream. A PLAYING,
							// STREAMING or PAUSED status becomes STOPPED once the service is on
							// another playlist or another track.
							CacheStatus status = cacheItem.getStatus();
							if ((mediaWritable) && (status == CacheStatus.QUEUED)) {
								if ((item.isDownloadable()) && (!item.getTrackType().isLiveStream())) {
									this.podcast.audioCacheService.requestDownload(item.getUri(), false, false);
								}
							} else if (((status == CacheStatus.PLAYING) || (status == CacheStatus.STREAMING) || (status == CacheStatus.PAUSED)) &&
									((!playingCurrentSet) || (!playingSameAudio))) {
								forceRedraw = true;
								this.podcast.audioCacheService.setStatus(uri, CacheStatus.STOPPED);
							}
						}
						// The track the service is on takes its status from the live service:
						// STREAMING or PLAYING while playing, PAUSED when paused, and unchanged
						// otherwise.
						if ((playingCurrentSet) && (playingSameAudio)) {
							if (this.podcast.audioService.isPlaying()) {
								if (this.podcast.audioService.isStreaming()) {
									this.podcast.audioCacheService.setStatus(uri, CacheStatus.STREAMING);
									forceRedraw = true;
								} else {
									this.podcast.audioCacheService.setStatus(uri, CacheStatus.PLAYING);
									forceRedraw = true;
								}
							} else if (this.podcast.audioService.isPaused()) {
								this.podcast.audioCacheService.setStatus(uri, CacheStatus.PAUSED);
								forceRedraw = true;
							}
						}
					}
					i++;
				}
			} else {
				forceRedraw = false;
				playlistSize = this.podcast.playlist.size();
				i = 0;
				while (i < playlistSize) {
					if (isCancelled()) {
						break;
					}
					item = this.podcast.playlist.getItem(i);
					if (item != null) {
						uri = item.getUri();
						if ((this.podcast.audioCacheService.hasItem(uri)) &&
								(this.podcast.audioCacheService.getItem(uri).isCached()) &&
								((!mediaAvailable) || (!this.podcast.isTrackCached(uri)))) {
							forceRedraw = true;
							this.podcast.audioCacheService.setDownloaded(uri, false);
						}
					}
					i++;
				}
			}
		} else if (this.podcast.playlist != null) {
			AudioCacheService cacheService = this.podcast.audioCacheService;
		}
		// True means at least one flag or status was changed and the rows must be redrawn.
		return new Boolean(forceRedraw);
	}

	protected void onPostExecute(Boolean result) {
		if ((isCancelled()) || (!result.booleanValue())) {
			return;
		}
		// The list adapter is cast to BaseAdapter so that notifyDataSetChanged can be called; a
		// null adapter is skipped.
		BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	protected void onCancelled() {
	}
}
