/*
 * Updates the episode screen it was built with whenever the audio cache service broadcasts a
 * change. Every branch except LOADED first checks that a URI extra names the episode's current
 * track, and only then touches the screen. It then writes the status text, hides the download
 * progress bar or refreshes the download menu items, using package-visible members of the episode.
 * A finished or already-cached download either starts playback, when the autoplay extra is set, or
 * marks the file as downloaded. In both cases the new status is also written into the cache
 * service.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast17366_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * The screen that every branch updates. The constructor sets it once, and onReceive runs on
	 * the main thread for a receiver registered through registerReceiver.
	 */
	final Podcast17366_Episode episode;
	
	public Podcast17366_Episode$AudioCacheServiceReceiver(Podcast17366_Episode episode) {
		this.episode = episode;
	}

    /**
     * Dispatches on the intent action; actions not listed below are ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    	
    	String action = intent.getAction();
    	// LOADED is matched by comparing the FILENAME extra with CACHE_FILENAME, the name onStop
    	// saves the cache under, not by comparing a track URI.
    	if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED".equals(action)) {
            String cacheFile = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
            if (cacheFile != null && cacheFile.equals(Podcast17366_Episode.CACHE_FILENAME)) {
                episode.updateDownloadMenuItems();
            }
    	} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADING".equals(action)) {
    		String fileName = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
    		// The length check keeps an empty extra from matching, because getCurrentUri returns
    		// an empty string when there is no playlist or no item at trackIndex.
    		if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentUri())) {
    			episode.updateDownloadMenuItems();
    		}
    	} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
    		String fileName = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
		    if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentUri())) {
			    // The progress bar may not have been looked up yet, so it is found on first use.
			    // If the layout has no such view it stays null and hiding it is skipped.
			    if (episode.downloadProgress == null) {
			    	episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
			    }
			    if (episode.downloadProgress != null) {
			        episode.downloadProgress.setVisibility(View.GONE);
			    }
			    episode.updateDownloadMenuItems();
			    // Autoplay defaults to false, so a broadcast without this extra only marks the
			    // file as downloaded.
			    boolean autoplay = intent.getBooleanExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
			    if (autoplay) {
			    	Intent playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
			        episode.showStatus(CacheStatus.PLAYING);
			        // The cache status is written only while a cache service is bound and a
			        // playlist is set. Otherwise only the status text changes.
			        if (fileName != null && episode.cacheService != null && episode.playlist != null) {
			    	    // -1 stands for "no position known", which is the case when no audio
			    	    // service is bound. Then setStatus is used without a position instead of
			    	    // setStatusAt.
			    	    int position = -1;
			    	    if (episode.audioService != null) {
			    	        position = episode.audioService.getPosition();
			    	    }
			    	    if (position != -1) {
			    	        episode.cacheService.setStatusAt(fileName, position, CacheStatus.PLAYING);
			    	    } else {
			    	        episode.cacheService.setStatus(fileName, CacheStatus.PLAYING);
			    	    }
			        }
				    // Sends the same track index and player type 2 that playWithMode uses. Going
				    // through startPlaybackService binds the audio service if it is not bound yet.
				    playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", episode.trackIndex);
				    playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
				    episode.startPlaybackService(playIntent);
			    } else {
			    	episode.showStatus(CacheStatus.DOWNLOADED);
			        if (fileName != null && episode.cacheService != null && episode.playlist != null) {
			    	    int position = -1;
			    	    if (episode.audioService != null) {
			    	        position = episode.audioService.getPosition();
			    	    }
			    	    if (position != -1) {
			    	        episode.cacheService.setStatusAt(fileName, position, CacheStatus.DOWNLOADED);
			    	    } else {
			    	        episode.cacheService.setStatus(fileName, CacheStatus.DOWNLOADED);
			    	    }
			        }
			    }
		    }
    	} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED".equals(action)) {
    		String fileName = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
    		if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentUri())) {
        		episode.showStatusMessage(context.getString(R.string.status_deleted));
    			// After the deleted message is shown, an EpisodeStateRefresher is posted on the
    			// episode's handler to run 4500 ms later.
    			if (episode.handler != null) { 
        		    episode.handler.postDelayed(new EpisodeStateRefresher(this), 4500);
    			}
        		Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
    		}
    	} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED".equals(action)) {
    		String fileName = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
    		if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentUri())) {
    			episode.showStatus(CacheStatus.CANCELLED);
    			episode.updateDownloadMenuItems();
    		}
    	} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR".equals(action)) {
    		String fileName = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
    		if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentUri())) {
    			String errorMessage = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
    			if (errorMessage != null && errorMessage.length() > 0) {
    			    // A non-empty error text from the service is shown through the error_message
    			    // template; a missing or empty one falls back to the generic ERROR label.
    			    episode.showStatusMessage(context.getString(R.string.error_message, errorMessage));
    			} else {
    			    episode.showStatus(CacheStatus.ERROR);
    			}
    			episode.updateDownloadMenuItems();
    		}
    	} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
    		String fileName = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");
    		if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentUri())) {
    			String statusName = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATUS");
    			if (statusName != null) {
    				// valueOf throws IllegalArgumentException for a name that is not a CacheStatus
    				// constant, so the sender must use the enum's exact constant names.
    				CacheStatus status = CacheStatus.valueOf(statusName);
    				episode.showStatus(status);
    				episode.updateDownloadMenuItems();
    			}
    		}
    	}
    }
}
