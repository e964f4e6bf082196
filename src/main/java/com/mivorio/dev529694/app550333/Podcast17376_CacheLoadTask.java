/*
 * Walks each non-null item of the podcast's playlist off the UI thread and brings its cache entry
 * in line with storage and with the audio service. Entries flagged cached are cleared when storage
 * is unmounted or the file is missing. Queued downloads are requested, stale play statuses are
 * reset to STOPPED, and the player's current track gets its live status. doInBackground returns
 * whether any status changed. onPostExecute, on the UI thread, clears loadTask and redraws the
 * list only in that case.
 */
package com.mivorio.dev529694.app550333;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles AudioCacheService's statuses for Podcast17376's playlist with the player's state in the
 * background; the list is redrawn when something changed.
 */
final class Podcast17376_CacheLoadTask extends AsyncTask {
    final Podcast17376 podcast;

    Podcast17376_CacheLoadTask(Podcast17376 podcast) {
        this.podcast = podcast;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean modified = false;
        if (podcast.playlist != null && podcast.cacheService != null) {
            boolean priorFirst = StorageChecker.isStorageMounted();
            boolean queueStorage = StorageChecker.isExternalStorageAvailable();
            boolean playerPlaylist = podcast.audioService != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
            // Every use of currentTrack is paired with playerPlaylist, so its comparison against
            // the empty item is never acted on.
            AudioItem playerTrack = (playerPlaylist) ? podcast.audioService.getCurrentItem() : AudioItem.empty();
            int playlistCount = podcast.playlist.size();
            // Cancellation is checked on each pass, so a cancel stops the scan between items, and
            // AsyncTask then skips onPostExecute.
            for (int i = 0; i < playlistCount && !isCancelled(); ++i) {
                AudioItem next = podcast.playlist.getItem(i);
                if (next == null) {
                    continue;
                }
                String mediaId = next.getUri();
                boolean currentTrack = next.isSameItem(playerTrack);
                if (podcast.cacheService.hasItem(mediaId)) {
                    CacheItem cacheItem = podcast.cacheService.getItem(mediaId);
                    // Example: an entry flagged cached, with storage mounted but no file on disk,
                    // gets setDownloaded false and forces a redraw.
                    if (cacheItem.isCached() && (!priorFirst || !Podcast17376.isCachedFile(podcast, mediaId))) {
                        podcast.cacheService.setDownloaded(mediaId, false);
                        modified = true;
                    }
                    if (podcast.audioService != null) {
                        CacheStatus status = cacheItem.getStatus();
                        if (queueStorage && status == CacheStatus.QUEUED) {
                            if (next.isDownloadable() && !next.getTrackType().isLiveStream()) {
                                // A download request does not set modified, so on its own it
                                // doesn't redraw the list.
                                podcast.cacheService.requestDownload(next.getUri(), false, false);
                            }
                        } else if ((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING || status == CacheStatus.PAUSED)
                                && (!playerPlaylist || !currentTrack)) {
                            // Example: track 2 still says PLAYING after the player moved to track
                            // 3; track 2 becomes STOPPED here, and track 3 is set below.
                            podcast.cacheService.setStatus(mediaId, CacheStatus.STOPPED);
                            modified = true;
                        }
                    }
                }
                if (playerPlaylist && currentTrack) {
                    if (podcast.audioService.isPlaying()) {
                        // This status is set on every run while the player is playing or paused on
                        // this playlist, so modified is then always true.
                        podcast.cacheService.setStatus(mediaId, podcast.audioService.isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING);
                        modified = true;
                    } else if (podcast.audioService.isPaused()) {
                        podcast.cacheService.setStatus(mediaId, CacheStatus.PAUSED);
                        modified = true;
                    }
                }
            }
        }
        return Boolean.valueOf(modified);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // A newer task may already have replaced this one, so only this task's own reference is
        // cleared.
        if (podcast.loadTask == this) {
            podcast.loadTask = null;
        }
        if (((Boolean)result).booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
