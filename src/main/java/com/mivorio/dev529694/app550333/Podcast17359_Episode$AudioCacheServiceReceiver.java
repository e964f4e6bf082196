/*
 * Updates the episode screen when the audio cache service broadcasts about the episode it shows.
 * onReceive compares the broadcast's file URI with activity.getCurrentFileUri(). When they match,
 * it writes to the activity's progress bar, status text, menu visibility and cache status. On a
 * finished download it can also start playback. Broadcasts about other files are ignored. The
 * receiver reads and writes the activity's package-visible fields (downloadProgress, cacheService,
 * audioService, playlist, trackIndex) directly. It is registered with registerReceiver and no
 * handler, so onReceive runs on the main thread and can touch views.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast17359_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    public Podcast17359_Episode$AudioCacheServiceReceiver(final Podcast17359_Episode activity) {
		this.activity = activity;
	}

	/**
	 * Set once by the constructor; every branch of onReceive goes through this reference, so the
	 * receiver must not outlive the activity that registers it in onStart.
	 */
	final Podcast17359_Episode activity;
	
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // The file name must match the name the activity passes to saveCache in onStop, so only a
        // load of this podcast's cache refreshes the menus.
        if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED".equals(action)) {
    	    String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
      	    if (filename != null && filename.equals("Podcast17359_cache.dat"))
          		activity.updateMenuVisibility();
        }
        else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADING".equals(action)) {
    	    String uri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
    	    // Requiring a non-empty URI matters because getCurrentFileUri returns "" when no track
    	    // is shown, so an empty extra never counts as the current file.
    	    if (uri != null && uri.length() > 0) {
    	    	if (uri.equals(activity.getCurrentFileUri()))
    	       	   	activity.updateMenuVisibility();
    	    }
        }
        else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
    	    String uri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
    	    if (uri != null && uri.length() > 0) {
    	    	if (uri.equals(activity.getCurrentFileUri())) {
        	    	// The bar is looked up lazily, and a layout without it is tolerated, so it may
        	    	// still be null after the lookup.
        	    	if (activity.downloadProgress == null)
        	        	activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
        	       	
            	    if (activity.downloadProgress != null)
            	    	activity.downloadProgress.setVisibility(View.GONE);

            	    activity.updateMenuVisibility();
        
            	    // A broadcast without the AUTOPLAY extra counts as false, so the episode is
            	    // only marked DOWNLOADED and nothing starts playing.
            	    boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
            	    if (autoPlay) {
	                    Intent audioIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY",
	                            null, activity.getApplicationContext(), AudioService.class);
	
	                    activity.updateStatus(CacheStatus.PLAYING);
	                    
	                    if (uri != null && activity.cacheService != null && activity.playlist != null) {
	                    	// -1 means "no position known": either audioService is unbound or it
	                    	// reported -1. In that case the status is set for the URI as a whole
	                    	// rather than through setStatusAt with a position.
	                    	int position = -1;
	                    	if (activity.audioService != null)
	                    		position = activity.audioService.getPosition();
	                    	
	                    	if (position != -1)
	                    		activity.cacheService.setStatusAt(uri, position, CacheStatus.PLAYING);
	                    	else
	                    		activity.cacheService.setStatus(uri, CacheStatus.PLAYING);                    		
	                    }

	                    // These are the same TRACK_INDEX and PLAYER_TYPE extras that playTrack
	                    // sends, so the audio service receives an identical PLAY request whether
	                    // playback starts here or from a button.
	                    audioIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", activity.trackIndex);
	                    audioIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
	                    
	                    activity.startAndBindAudio(audioIntent);
            	    }
            	    else {
	                    activity.updateStatus(CacheStatus.DOWNLOADED);
	                    
	                    if (uri != null && activity.cacheService != null && activity.playlist != null) {
	                    	int position = -1;
	                    	if (activity.audioService != null)
	                    		position = activity.audioService.getPosition();
	                    	
	                    	if (position != -1)
	                    		activity.cacheService.setStatusAt(uri, position, CacheStatus.DOWNLOADED);
	                    	else
	                    		activity.cacheService.setStatus(uri, CacheStatus.DOWNLOADED);                    		
	                    }
            	    }
    	    	}
    	    }
        }
        else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED".equals(action)) {
    	    String uri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
    	    if (uri != null && uri.length() > 0) {
    	    	if (uri.equals(activity.getCurrentFileUri())) {
	                activity.setStatusText(context.getString(R.string.status_deleted));
	                
	        		// The deleted-file text stays visible while UpdatePlaybackStateRunnable waits
	        		// 4500 ms on the activity's main handler; the toast below is shown straight
	        		// away.
	        		if (activity.mainHandler != null)
	        			activity.mainHandler.postDelayed(new UpdatePlaybackStateRunnable(this), 4500);

	                Toast.makeText(activity, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
    	    	}
    	    }
        }
        else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED".equals(action)) {
    	    String uri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
    	    if (uri != null && uri.length() > 0) {
    	    	if (uri.equals(activity.getCurrentFileUri())) {
            	    activity.updateStatus(CacheStatus.CANCELLED);
            	    activity.updateMenuVisibility();
    	    	}
    	    }
        }
        else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR".equals(action)) {
    	    String uri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
    	    if (uri != null && uri.length() > 0) {
    	    	if (uri.equals(activity.getCurrentFileUri())) {
	                String errorMessage = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");

            	    // A non-empty message from the service is shown through the error_message
            	    // format string. Otherwise the generic ERROR label from updateStatus is used.
            	    if (errorMessage != null && errorMessage.length() > 0)
          	    	  activity.setStatusText(context.getString(R.string.error_message, errorMessage));
            	    else
            	    	activity.updateStatus(CacheStatus.ERROR);

            	    activity.updateMenuVisibility();
    	    	}
    	    }
        }
        else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
    	    // Unlike the other branches, this one reads the URI from the FILE extra, not FROM_URI.
    	    String uri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");
    	    if (uri != null && uri.length() > 0) {
    	    	if (uri.equals(activity.getCurrentFileUri())) {
		    	    String statusName = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATUS");
		    	    if (statusName != null) {
		    	    	// valueOf needs the exact name of a CacheStatus constant; any other
		    	    	// non-null string throws IllegalArgumentException out of onReceive.
		    	    	CacheStatus status = CacheStatus.valueOf(statusName);
		    	        
		                activity.updateStatus(status);
		                activity.updateMenuVisibility();
		    	    }
    	    	}
    	    }
        }
    }
}
