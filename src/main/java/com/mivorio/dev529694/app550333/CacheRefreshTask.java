/*
 * Reconciles the cache service's per-item records with storage and with the audio service on a
 * background thread, then refreshes the playlist view if anything changed. For each playlist item
 * known to the cache service it clears the downloaded flag when storage is unmounted or the file
 * is missing, re-requests queued downloads, and resets play states left on tracks that are not
 * playing. With an audio service bound it also writes the player's live state onto the current
 * track. The loop stops early once the task is cancelled.
 */
package com.mivorio.dev529694.app550333;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Checks cache status in a background thread
 */
final class CacheRefreshTask extends AsyncTask {

    /**
     * Parent activity
     */
    final Podcast17353 podcast;

    /**
     * Constructor
     */
    public CacheRefreshTask(Podcast17353 podcast) {
        this.podcast = podcast;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean modified = false;

        // Nothing is checked until both the playlist and the cache service exist; the result is
        // then false.
        if (podcast.playlist != null && podcast.audioCacheService != null) {
            // Storage state is read once per run, not per item: priorFirst for mounted storage,
            // queueStorage for external storage availability.
            boolean priorFirst = StorageChecker.isStorageMounted();
            boolean queueStorage = StorageChecker.isExternalStorageAvailable();

            if (podcast.audioService != null) {
                boolean playerPlaylist = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
                // When the player holds a different playlist the comparison item is
                // AudioItem.empty(), and currentTrack only takes effect together with
                // playerPlaylist.
                AudioItem playerTrack = (playerPlaylist) ? podcast.audioService.getCurrentItem() : AudioItem.empty();
                int playlistCount = podcast.playlist.size();
                AudioItem next;
                CacheItem cacheItem;
                String mediaId;
                boolean currentTrack;

                for (int i = 0; i < playlistCount && !isCancelled(); ++i) {
                    next = podcast.playlist.getItem(i);
                    if (next != null) {
                        mediaId = next.getUri();
                        currentTrack = next.isSameItem(playerTrack);

                        // if the item is cached, update status
                        if (podcast.audioCacheService.hasItem(mediaId)) {
                            cacheItem = podcast.audioCacheService.getItem(mediaId);
                            // A cached entry is marked not downloaded when storage is not mounted
                            // or the podcast no longer finds the file for this URL.
                            if (cacheItem.isCached() && (!priorFirst || !podcast.isCached(mediaId))) {
                                podcast.audioCacheService.setDownloaded(mediaId, false);
                                modified = true;
                            }

                            CacheStatus status = cacheItem.getStatus();
                            // Queued items are re-requested only with external storage available,
                            // and never for live streams or items that are not downloadable.
                            if (queueStorage && status == CacheStatus.QUEUED) {
                                // update the entry of a queued item that is not local yet
                                if (next.isDownloadable() && !next.getTrackType().isLiveStream()) {
                                    podcast.audioCacheService.requestDownload(next.getUri(), false, false);
                                }
                            } else if ((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING || status == CacheStatus.PAUSED)
                                    && (!playerPlaylist || !currentTrack)) {
                                // Reached for playing, streaming or paused items that are not the
                                // player's current track in this playlist.
                                podcast.audioCacheService.setStatus(mediaId, CacheStatus.STOPPED);
                                modified = true;
                            }
                        }

                        // set current status if this is the current track in the player
                        if (playerPlaylist && currentTrack) {
                            // The current track gets STREAMING, PLAYING or PAUSED from the player
                            // even when the cache service has no entry for it; a player that is
                            // neither playing nor paused leaves its status unchanged.
                            if (podcast.audioService.isPlaying()) {
                                if (podcast.audioService.isStreaming()) {
                                    podcast.audioCacheService.setStatus(mediaId, CacheStatus.STREAMING);
                                    modified = true;
                                } else {
                                    podcast.audioCacheService.setStatus(mediaId, CacheStatus.PLAYING);
                                    modified = true;
                                }
                            } else if (podcast.audioService.isPaused()) {
                                podcast.audioCacheService.setStatus(mediaId, CacheStatus.PAUSED);
                                modified = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service only the downloaded flags are reconciled; play states
                // are left alone.
                int playlistCount = podcast.playlist.size();
                AudioItem next;
                CacheItem cacheItem;
                String mediaId;

                for (int i = 0; i < playlistCount && !isCancelled(); ++i) {
                    next = podcast.playlist.getItem(i);
                    if (next != null) {
                        mediaId = next.getUri();
                        if (podcast.audioCacheService.hasItem(mediaId)) {
                            cacheItem = podcast.audioCacheService.getItem(mediaId);
                            if (cacheItem.isCached() && (!priorFirst || !podcast.isCached(mediaId))) {
                                podcast.audioCacheService.setDownloaded(mediaId, false);
                                modified = true;
                            }
                        }
                    }
                }
            }
        }

        // True when any status or flag was written; onPostExecute uses it to decide on a list
        // refresh.
        return Boolean.valueOf(modified);
    }

    @Override
    protected final void onCancelled() {
        ;
    }

    @Override
    protected final void onPostExecute(Object result) {
        final Boolean modified = (Boolean)result;
        // A cancelled run skips the refresh, and so does a run that changed nothing.
        if (!isCancelled() && modified.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
