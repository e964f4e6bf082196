/*
 * Relays audio cache service broadcasts to the owning episode activity, dispatching on the intent
 * action. Every branch except the cache-loaded one reads a URI extra and acts only when it equals
 * the activity's current track URI, so events about other episodes are dropped. Depending on the
 * event, it updates the status line, hides the download progress bar, refreshes the download menu
 * and records the new cache status. When a download finishes with the autoplay flag set, it also
 * starts playback through the audio service. It reads and writes the activity's package-private
 * fields directly, so it must be built with the live activity instance.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast17374_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{
	/**
	 * The activity whose views, services and fields every branch updates; set once in the
	 * constructor.
	 */
	final Podcast17374_Episode activity;

	public Podcast17374_Episode$AudioCacheServiceReceiver(Podcast17374_Episode episode) {
		activity = episode;
	}

	@Override
    public void onReceive(Context context, Intent intent)
    {
		// A null or unknown action matches none of the checks below, because each one calls equals
		// on the constant, so such a broadcast is ignored.
		String action = intent.getAction();
		
		if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED".equals(action))
		{
			String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
			
			// Only the cache file this screen saves in onStop matters here; loads of any other
			// cache file leave the menu alone.
			if (filename != null && filename.equals("Podcast17374_cache.dat"))
			{
				//refresh the menu since the cache has been loaded
				activity.updateDownloadMenu();
			}
			
		}
		else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADING".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
			
			// An empty URI is skipped because getCurrentUri returns "" when no track is shown, and
			// matching on it would treat a foreign event as this screen's.
			if (fromUri != null && fromUri.length() > 0)
			{
				String currentUri = activity.getCurrentUri();
				
				if (fromUri.equals(currentUri))
				{
					//refresh the menu to show the downloading state
					activity.updateDownloadMenu();
				}
			}
		}
		else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
			
			if (fromUri != null && fromUri.length() > 0)
			{
				String currentUri = activity.getCurrentUri();
				
				if (fromUri.equals(currentUri))
				{
					//initially presume failure
					CacheStatus status = CacheStatus.ERROR;
					
					// Looks the progress bar up lazily and keeps it on the activity, then hides it
					// because the transfer for this item is over.
					if (activity.downloadProgress == null) activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
					if (activity.downloadProgress != null) activity.downloadProgress.setVisibility(View.GONE);
					
					activity.updateDownloadMenu();
					
					// With AUTOPLAY set, playback starts at once and the item is marked PLAYING.
					// Without it, the item is only marked DOWNLOADED.
					if (intent.getBooleanExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false))
					{
        	    		Intent playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, activity.getApplicationContext(), AudioService.class);
            	        status = CacheStatus.PLAYING;
    	        		activity.showStatus(status);
    	        		
    	        		if (fromUri != null && activity.cacheService != null && activity.playlist != null)
    	        		{
    	        			//record the status at the current playback position, if known
    	        			int seekPosition = -1;
    	        			
    	        			// The -1 marker survives when no audio service is bound, which selects
    	        			// setStatus for the whole item instead of setStatusAt.
    	        			if (activity.audioService != null) seekPosition = activity.audioService.getPosition();
    	        			
    		        		if (seekPosition != -1)
    	        			{
    		        			activity.cacheService.setStatusAt(fromUri, seekPosition, status);
    	        			}
    		        		else
    	        			{
    		        			activity.cacheService.setStatus(fromUri, status);
    	        			}
    	        		}

    	        	    // PLAYER_TYPE 2 is the value this screen uses for its player everywhere,
    	        	    // and the activity's audio receiver only applies state changes carrying
    	        	    // it.
    	        	    playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", activity.currentTrack);
    	        	    playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
    	        	    
    	        	    // startAudioService starts the service and binds it if the activity is not
    	        	    // yet bound; otherwise it resyncs the seek bar and buttons.
    	        	    activity.startAudioService(playIntent);
					}
					else
					{
						status = CacheStatus.DOWNLOADED;
    	        		activity.showStatus(status);
    	        		
    	        		if (fromUri != null && activity.cacheService != null && activity.playlist != null)
    	        		{
    	            		//record the status at the current playback position, if known
    	        			int seekPosition = -1;
    	        			
    	        			if (activity.audioService != null) seekPosition = activity.audioService.getPosition();
    	        			
    	        			if (seekPosition != -1)
    	        			{
    	        				activity.cacheService.setStatusAt(fromUri, seekPosition, status);
    	        			}
    		        		else
    	        			{
    		        			activity.cacheService.setStatus(fromUri, status);
    	        			}
    	        		}
					}
				}
			}
		}
		else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
			
			if (fromUri != null && fromUri.length() > 0)
			{
				String currentUri = activity.getCurrentUri();
				
				if (fromUri.equals(currentUri))
				{
					//show the deleted status for a while
					activity.showStatusText(context.getString(R.string.status_deleted));
        			
					if (activity.handler != null)
					{
						// Posts a Podcast17374_StatusClearer to run 4500 ms later on the
						// activity's handler; it is given this receiver, not the activity.
						activity.handler.postDelayed(new Podcast17374_StatusClearer(this), 4500L);
					}
        			
        			Toast.makeText(activity, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
		}
		else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
			
			if (fromUri != null && fromUri.length() > 0)
			{
				String currentUri = activity.getCurrentUri();
				
				if (fromUri.equals(currentUri))
				{
					//update and refresh the menu
					CacheStatus status = CacheStatus.CANCELLED;
					activity.showStatus(status);
					activity.updateDownloadMenu();
				}
			}
		}
		else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR".equals(action))
		{
			//see what message might be included
			String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
			String errorMessage = null;
			
			if (fromUri != null && fromUri.length() > 0)
			{
				String currentUri = activity.getCurrentUri();
				
				if (fromUri.equals(currentUri))
				{
					//included download error message
					errorMessage = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
					
	    			// A non-empty message is shown inside the error_message format string; a null
	    			// or empty one falls back to the generic ERROR label.
	    			if (errorMessage != null && errorMessage.length() > 0)
	    			{
	    				activity.showStatusText(context.getString(R.string.error_message, errorMessage));
	    			}
	    			else
	    			{
	    				activity.showStatus(CacheStatus.ERROR);
	    			}
					
					//refresh the menu but don't change cached file status if an error occurred
					activity.updateDownloadMenu();
				}
			}
		}
		else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");
			
			if (fromUri != null && fromUri.length() > 0)
			{
				String currentUri = activity.getCurrentUri();
				
				if (fromUri.equals(currentUri))
				{
	    			String statusStr = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATUS");
	    			
	    			if (statusStr != null)
	    			{
	    				// The STATUS extra must be the exact name of a CacheStatus constant, since
	    				// Enum.valueOf maps by name and throws IllegalArgumentException for any
	    				// other string.
	    				CacheStatus newStatus = CacheStatus.valueOf(statusStr);
	    				activity.showStatus(newStatus);
	    				activity.updateDownloadMenu();
	    			}
				}
			}
		}
    }
}
