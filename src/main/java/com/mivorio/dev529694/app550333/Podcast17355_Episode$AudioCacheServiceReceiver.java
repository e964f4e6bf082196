/*
 * Relays the audio cache service's broadcasts to the episode activity it was built with, so the
 * status line, the download progress bar and the download menu keep up with the cache. Each branch
 * handles one action. Every branch except the file-load one acts only when the broadcast's URI
 * equals the URL of the track the activity shows, so events for other episodes are ignored. The
 * receiver reads and writes the activity's package-visible fields directly. When a download
 * finishes and autoplay was requested, it starts playback through the activity's start-and-bind
 * helper.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast17355_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and cache state every branch updates; it is set once in the
     * constructor.
     */
    final Podcast17355_Episode episode;
    
    public Podcast17355_Episode$AudioCacheServiceReceiver(Podcast17355_Episode episode) {
        this.episode = episode;
    }
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Get the action
		String action = intent.getAction();
		
		// Only a load of the cache file that onStop saves under this exact name refreshes the
		// menu; loads of any other file are ignored.
		if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED".equals(action)) {
		    // Refresh the menu if the Podcast17355_cache.dat file was loaded
		    String file = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
            if (file != null && file.equals("Podcast17355_cache.dat")) {
                episode.updateDownloadMenu();
            }            
		} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String uriString = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
			// The non-empty check keeps a missing URI from matching, because getCurrentUrl returns
			// an empty string when no playlist is set.
			if (uriString != null && uriString.length() > 0 && uriString.equals(episode.getCurrentUrl())) {
				// It's our URL, so update the download menu
				episode.updateDownloadMenu();
			}
		} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			// A fresh download and a file that was already in the cache are handled the same way:
			// the bar is hidden, the menu is refreshed and the status is updated.
			String uriString = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
			if (uriString != null && uriString.length() > 0 && uriString.equals(episode.getCurrentUrl())) {
				// It's our URL, so hide the progress and update the download menu
		        if (episode.downloadProgress == null) {
		            // The bar is looked up on first use and kept in the activity's field, so later
		            // broadcasts reuse it; a layout without the view leaves it null and the hiding
		            // is skipped.
		            episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
		        }
		        if (episode.downloadProgress != null) {
		            episode.downloadProgress.setVisibility(View.GONE);
		        }
				episode.updateDownloadMenu();
				
				// Play the file right away if autoplay was requested
				boolean autoplay = intent.getBooleanExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
	            // AUTOPLAY defaults to false, so a broadcast without it only marks the file as
	            // downloaded.
	            if (autoplay) {
	                Intent i = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
	                // PLAYING is shown before the PLAY intent is sent, and the cache entry for the
	                // URI is marked PLAYING as well.
	                Podcast17355_Episode.displayStatus(episode, CacheStatus.PLAYING);
	                if (uriString != null && episode.audioCache != null && episode.playlist != null) {
	                    // The position is -1 when no audio service is bound, and then the status
	                    // is stored without a position; otherwise it is stored at the service's
	                    // position, e.g. 42000 goes to setStatusAt.
	                    int currentTrackTime = episode.audioService != null ? episode.audioService.getPosition() : -1;
	                    if (currentTrackTime != -1) {
	                    	episode.audioCache.setStatusAt(uriString, currentTrackTime, CacheStatus.PLAYING);
	                    } else {
	                    	episode.audioCache.setStatus(uriString, CacheStatus.PLAYING);
	                    }
	                }
	                // The PLAY intent names the displayed track and player type 2, the same type
	                // the audio service receiver requires before it applies a state change.
	                i.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", episode.currentTrack);
	                i.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
	                Podcast17355_Episode.startAndBind(episode, i);
	            } else {
	                // Set the status
	                Podcast17355_Episode.displayStatus(episode, CacheStatus.DOWNLOADED);
	                if (uriString != null && episode.audioCache != null && episode.playlist != null) {
	                    int currentTrackTime = episode.audioService != null ? episode.audioService.getPosition() : -1;
	                    if (currentTrackTime != -1) {
	                    	episode.audioCache.setStatusAt(uriString, currentTrackTime, CacheStatus.DOWNLOADED);
	                    } else {
	                    	episode.audioCache.setStatus(uriString, CacheStatus.DOWNLOADED);
	                    }
	                }
	            }
			}
		} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED".equals(action)) {
            String uriString = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (uriString != null && uriString.length() > 0 && uriString.equals(episode.getCurrentUrl())) {
                // It's our URL, so update the download menu
            	episode.setStatusText(context.getString(R.string.status_deleted));
                if (episode.handler != null) {
                    // After 4500 ms the handler runs the deleted-status runnable built with this
                    // receiver; if the handler is null, nothing is scheduled and the deleted text
                    // stays.
                    episode.handler.postDelayed(new Podcast17355_DeletedStatusRunnable(this), 4500l);
                }
                // Issue a toast message
                Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
		} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED".equals(action)) {
            String uriString = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (uriString != null && uriString.length() > 0 && uriString.equals(episode.getCurrentUrl())) {
                // It's our URL, so update the download menu
				Podcast17355_Episode.displayStatus(episode, CacheStatus.CANCELLED);
				episode.updateDownloadMenu();
            }
		} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR".equals(action)) {
            String uriString = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (uriString != null && uriString.length() > 0 && uriString.equals(episode.getCurrentUrl())) {
                // It's our URL, so update the download menu
                String error = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
                // A non-empty error message replaces the status text; a missing or empty one shows
                // the generic ERROR label instead.
                if (error != null && error.length() > 0) {
                    episode.setStatusText(context.getString(R.string.error_message, error));
                } else {
					Podcast17355_Episode.displayStatus(episode, CacheStatus.ERROR);
                }
				episode.updateDownloadMenu();
            }
		} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
		    // Get the filename
			String uri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");
            // This action carries the URI in the FILE extra, not in FROM_URI like the other
            // branches.
            if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl())) {
				String status = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATUS");
                if (status != null) {
                	// STATUS must hold the exact name of a CacheStatus constant; Enum.valueOf
                	// throws IllegalArgumentException for any other string.
                	CacheStatus cacheStatus = CacheStatus.valueOf(status);
					Podcast17355_Episode.displayStatus(episode, cacheStatus);
					episode.updateDownloadMenu();
                }
            }		    
		}
	}
}
