/*
 * Goes through the podcast's playlist on a worker thread and matches every entry's cache record to
 * storage and to the player. Records marked downloaded whose file is missing are reset, queued
 * entries are requested when storage is writable, and leftover playing, streaming or paused marks
 * become stopped. The player's current track then takes the player's live state. The task returns
 * whether anything changed; a change refreshes the list adapter on the UI thread, after which
 * podcast.cacheLoadTask is cleared.
 */
package com.mivorio.dev529694.app550333;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles Podcast17361's cache statuses with the player in a background thread.
 */
final class Podcast17361_CacheLoadTask4 extends AsyncTask {
    final Podcast17361 podcast;

    Podcast17361_CacheLoadTask4(Podcast17361 podcast) {
        this.podcast = podcast;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean modified = false;

        if (podcast.playlist != null && podcast.cacheService != null) {
            // Storage is checked once, so every entry in the pass sees the same mounted and
            // writable values.
            boolean mounted = StorageChecker.isStorageMounted();
            boolean writable = StorageChecker.isExternalStorageAvailable();
            // False with no audio service or with a different service playlist; the final override
            // block then does nothing.
            boolean playerPlaylist = podcast.audioService != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
            // When the service plays another playlist, the empty item makes sure no entry
            // counts as the current track.
            AudioItem playerTrack = (playerPlaylist) ? podcast.audioService.getCurrentItem() : AudioItem.empty();
            int playlistCount = podcast.playlist.size();

            // Checking isCancelled on each step ends a cancelled pass between entries.
            for (int i = 0; i < playlistCount && !isCancelled(); ++i) {
                AudioItem next = podcast.playlist.getItem(i);
                if (next == null) {
                    continue;
                }
                String uri = next.getUri();
                boolean currentTrack = next.isSameItem(playerTrack);

                // An entry with no record is left alone by the reset rules; only the player
                // override can touch it.
                if (podcast.cacheService.hasItem(uri)) {
                    CacheItem cacheItem = podcast.cacheService.getItem(uri);
                    // A download marked done whose file is gone is marked not downloaded.
                    if (cacheItem.isCached() && (!mounted || !podcast.isDownloaded(uri))) {
                        podcast.cacheService.setDownloaded(uri, false);
                        modified = true;
                    }

                    CacheStatus status = cacheItem.getStatus();
                    // A QUEUED entry on unwritable storage matches neither branch and stays
                    // queued.
                    if (writable && status == CacheStatus.QUEUED) {
                        // Downloadable, non-live items are the only ones requested.
                        if (next.isDownloadable() && !next.getTrackType().isLiveStream()) {
                            // modified stays unchanged here, so a new request does not by itself
                            // refresh the list.
                            podcast.cacheService.requestDownload(uri, false, false);
                        }
                    } else if ((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING || status == CacheStatus.PAUSED)
                            && (!playerPlaylist || !currentTrack)) {
                        podcast.cacheService.setStatus(uri, CacheStatus.STOPPED);
                        modified = true;
                    }
                }

                // The player's state overrides the cached status of the current track.
                if (playerPlaylist && currentTrack) {
                    // A current track whose player is neither playing nor paused keeps its status.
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

        // Returned boxed, since the raw AsyncTask type passes results as Object.
        return Boolean.valueOf(modified);
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (!isCancelled() && ((Boolean)result).booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        // Cleared in both outcomes, so the podcast drops its reference to the finished task.
        podcast.cacheLoadTask = null;
    }
}
