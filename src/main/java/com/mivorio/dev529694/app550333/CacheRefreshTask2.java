/*
 * Reconciles the cache service's records with each playlist item on a background thread. Entries
 * marked cached whose file check fails, or any entry while storage is unmounted, are marked not
 * downloaded. With an audio service bound, it also requests queued downloads and stops stale
 * playing, streaming or paused statuses. It then writes the live status of the service's current
 * track. The result tells onPostExecute whether to refresh the list.
 */
package com.mivorio.dev529694.app550333;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask {
	final Podcast17368 podcast;
	
	public CacheRefreshTask2(Podcast17368 podcast) {
		this.podcast = podcast;
	}

	/**
	 * Without a playlist or cache service nothing is checked and the result is false.
	 */
	protected final Object doInBackground(Object[] args) {
        if (this.podcast.playlist != null && this.podcast.cacheService != null) {
			// hasExternalStorage decides whether cached entries are checked or all reset;
			// storageDirExists decides whether queued items may start downloading.
			boolean hasExternalStorage = StorageChecker.isStorageMounted();
			boolean storageDirExists = StorageChecker.isExternalStorageAvailable();
            
    		Playlist currentPlaylist = null;
    		AudioItem currentTrack = null;
    		boolean currentTrackIsDataSource = false;
    		// Counts every status write, so the result is true whenever at least one write
    		// happened.
    		int cachedStateChangeCount = 0;
            String path = null;
            int playlistSize = 0;
    		
    		if (this.podcast.audioService != null) {
    			
    			currentPlaylist = this.podcast.audioService.getPlaylist();
    			if (this.podcast.playlist.isSamePlaylist(currentPlaylist)) {
    				currentTrackIsDataSource = true;
    				currentTrack = this.podcast.audioService.getCurrentItem();
    			} else {
    				currentTrackIsDataSource = false;
    				// When the playlists differ, currentTrackIsDataSource is false, so the
    				// live-status branch below is skipped for every item.
    				currentTrack = AudioItem.empty();
    			}
    			playlistSize = this.podcast.playlist.size();
    			
	            for (int i = 0; i < playlistSize && !isCancelled(); i++) {
	            	AudioItem item = this.podcast.playlist.getItem(i);
	            	if (item == null) continue;
	                path = item.getUri();
	                // Checking isCancelled on each pass stops the loop early, but writes already
	                // made stay in the cache service.
	                boolean isCurrentTrack = item.isSameItem(currentTrack);
	                
	                if (this.podcast.cacheService.hasItem(path)) {
	                	CacheItem cacheItem = this.podcast.cacheService.getItem(path);
	                	if (cacheItem.isCached()) {
	                		// the cached file is gone (or storage is unavailable)
	                		if (!hasExternalStorage || !Podcast17368.isCached(this.podcast, path)) {
	                			this.podcast.cacheService.setDownloaded(path, false);
	                			cachedStateChangeCount++;
	                		}
	                	}
	                	
	                	CacheStatus status = cacheItem.getStatus();
	                	
	                	if (storageDirExists && status == CacheStatus.QUEUED) {
	                		// Queued items are requested only if they are downloadable and not a
	                		// live stream; other queued items stay queued.
	                		if (item.isDownloadable() && !item.getTrackType().isLiveStream()) {
	                			this.podcast.cacheService.requestDownload(item.getUri(), false, false);
	                		}
	                	} else if ((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING || status == CacheStatus.PAUSED) 
	                			&& (!currentTrackIsDataSource || !isCurrentTrack)) {
	                		// A playing, streaming or paused status survives only on the service's
	                		// current track. For example, if item 2 is PAUSED while the service
	                		// plays item 5 of this playlist, item 2 becomes STOPPED.
	                		this.podcast.cacheService.setStatus(path, CacheStatus.STOPPED);
	                		cachedStateChangeCount++;
	                	}
	                } 
	                // This runs even when the cache service has no entry for the path. Each write
	                // counts as a change, so while the current track plays or is paused the task
	                // always returns true and the list redraws.
	                if (currentTrackIsDataSource && isCurrentTrack) {
                        if (this.podcast.audioService.isPlaying()) {
                            if (this.podcast.audioService.isStreaming()) {
                                this.podcast.cacheService.setStatus(path, CacheStatus.STREAMING);
                                cachedStateChangeCount++;
                            } else {
                                this.podcast.cacheService.setStatus(path, CacheStatus.PLAYING);
                                cachedStateChangeCount++;
                            }
                        } else if (this.podcast.audioService.isPaused()) {
                        	this.podcast.cacheService.setStatus(path, CacheStatus.PAUSED);
                            cachedStateChangeCount++;
                        }
	                }
            	}
    			
    		} else {
                AudioItem item;
                int playlistSize2 = this.podcast.playlist.size();
                for (int i = 0; i < playlistSize2 && !isCancelled(); i++) {
                	item = this.podcast.playlist.getItem(i);
                	if (item == null) continue;
                    path = item.getUri();
                    if (this.podcast.cacheService.hasItem(path)) {
                        CacheItem cacheItem = this.podcast.cacheService.getItem(path);
                        if (cacheItem.isCached()) {
	                		if (!hasExternalStorage || !Podcast17368.isCached(this.podcast, path)) {
	                            this.podcast.cacheService.setDownloaded(path, false);
	                            cachedStateChangeCount++;
	                        }
	                	}
                    }
                }
    		}
    		
    		// Any count above zero makes onPostExecute refresh the adapter.
    		return new Boolean(cachedStateChangeCount > 0);
        }
        return false;
	}
	
	protected final void onCancelled() {
	}

	protected final void onPostExecute(Object arg0) {
		Boolean result = (Boolean) arg0;

		// Cancelled runs and runs without changes leave the list untouched; both return paths give
		// a non-null Boolean, so unboxing does not fail.
		if (!isCancelled() && result) {
			BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter(); 
			if (adapter != null) adapter.notifyDataSetChanged();
		}
	}

}
