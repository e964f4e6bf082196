package com.mivorio.dev529694.app550333;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache status of every playlist item in line with storage and the audio service, off
 * the UI thread. It returns whether the list must be redrawn.
 */
final class CacheStatusUpdateTask extends AsyncTask {
    final Podcast17359 podcast;

    public CacheStatusUpdateTask(Podcast17359 podcast) {
        this.podcast = podcast;
    }

    @Override
    protected final Object doInBackground(Object[] args) {
        final Boolean result;
        // Without a playlist or a cache service there is nothing to check; the expression below is
        // always false.
        if (podcast.playlist == null || podcast.audioCacheService == null) {
            result = new Boolean(podcast.playlist != null && podcast.audioCacheService != null);
        } else {
            // Read once per run, so every item is judged against the same storage state.
            final boolean hasStorage = StorageChecker.isStorageMounted();
            final boolean cachingAllowed = StorageChecker.isExternalStorageAvailable();
            if (podcast.audioService != null) {
                // Check if the audioService's playlist is the one we are displaying
                final boolean isSame = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
                // If the playlist is ours take the service's current item
                final AudioItem currentSongItem = isSame ? podcast.audioService.getCurrentItem() : AudioItem.empty();
                // Set by any status change, so onPostExecute redraws the list only when something
                // changed.
                boolean needNotify = false;
                // Check every item in this podcast to be sure everything reflects reality
                for (int index = 0, size = podcast.playlist.size(); index < size; index++) {
                    // A cancelled run stops early; onPostExecute then skips the redraw.
                    if (isCancelled()) {
                        break;
                    }
                    final AudioItem item = podcast.playlist.getItem(index);
                    if (item == null) {
                        continue;
                    }
                    final String key = item.getUri();
                    // isCurrent is only acted on together with isSame.
                    final boolean isCurrent = item.isSameItem(currentSongItem);
                    // Only items known to the cache
                    if (podcast.audioCacheService.hasItem(key)) {
                        // A complete entry loses its downloaded flag when storage is not mounted,
                        // or when differsFromLast is false for its key.
                        final CacheItem cached = podcast.audioCacheService.getItem(key);
                        // Is it complete?
                        if (cached.isCached() && (!hasStorage || !podcast.isCached(key))) {
                            // Remove the downloaded status
                            podcast.audioCacheService.setDownloaded(key, false);
                            needNotify = true;
                        }
                        // Then check if the item is queued for download, then start it
                        final CacheStatus status = cached.getStatus();
                        // A queued item starts downloading only when caching is allowed, the item
                        // is downloadable and its source is not remote. Otherwise it falls to the
                        // else branch and keeps its status.
                        if (cachingAllowed && status == CacheStatus.QUEUED) {
                            if (item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                                podcast.audioCacheService.requestDownload(item.getUri(), false, false);
                            }
                        } else {
                            // If this one was playing but is not the service's current item, set it to stopped
                            if (status == CacheStatus.PLAYING || status == CacheStatus.STREAMING || status == CacheStatus.PAUSED) {
                                // The service's current track keeps its status; it is set again
                                // below.
                                if (isSame && isCurrent) {
                                    // Leave it alone
                                } else {
                                    podcast.audioCacheService.setStatus(key, CacheStatus.STOPPED);
                                    needNotify = true;
                                }
                            }
                        }
                    }
                    // This also runs for the service's current track when the cache has no entry
                    // for its key. If that track is neither playing nor paused, its status is left
                    // as stored.
                    if (isSame && isCurrent) {
                        // Now check if it's playing, then reflect that
                        if (podcast.audioService.isPlaying()) {
                            // Streaming is tested first, so a playing stream is marked STREAMING,
                            // not PLAYING.
                            if (podcast.audioService.isStreaming()) {
                                podcast.audioCacheService.setStatus(key, CacheStatus.STREAMING);
                                needNotify = true;
                            } else {
                                podcast.audioCacheService.setStatus(key, CacheStatus.PLAYING);
                                needNotify = true;
                            }
                        } else if (podcast.audioService.isPaused()) {
                            podcast.audioCacheService.setStatus(key, CacheStatus.PAUSED);
                            needNotify = true;
                        }
                    }
                }
                result = new Boolean(needNotify);
            } else {
                // No audio service, only refresh the downloaded status
                boolean needNotify = false;
                // Check every item in this podcast to be sure everything reflects reality
                for (int index = 0, size = podcast.playlist.size(); index < size; index++) {
                    if (isCancelled()) {
                        break;
                    }
                    final AudioItem item = podcast.playlist.getItem(index);
                    if (item == null) {
                        continue;
                    }
                    final String key = item.getUri();
                    // Only items known to the cache
                    if (podcast.audioCacheService.hasItem(key)) {
                        // Same downloaded-flag rule as above; without a service, playback statuses
                        // stay as stored.
                        final CacheItem cached = podcast.audioCacheService.getItem(key);
                        // Is it complete?
                        if (cached.isCached() && (!hasStorage || !podcast.isCached(key))) {
                            // Remove the downloaded status
                            podcast.audioCacheService.setDownloaded(key, false);
                            needNotify = true;
                        }
                    }
                }
                result = new Boolean(needNotify);
            }
        }
        return result;
    }

    /**
     * A cancelled run ends here instead of in onPostExecute, so the list is not redrawn.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object resultObject) {
        // Never null: every branch of doInBackground returns a Boolean.
        final Boolean needUpdate = (Boolean)resultObject;
        if (!isCancelled() && needUpdate) {
            // The list adapter is expected to be a BaseAdapter; if no adapter is set, nothing is
            // redrawn.
            final BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
