/*
 * Relays AudioCacheService broadcasts to the podcast list activity and acts on them with the
 * activity's own fields. Status changes redraw the list. A finished or already cached download
 * starts that track only when the broadcast asks for autoplay. A deletion or error shows a toast.
 * Loading the Podcast17378_cache.dat file starts the metadata task. The activity registers this
 * receiver in onStart and unregisters it in onStop, so it only runs while the screen is started.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast17378$AudioCacheServiceReceiver extends BroadcastReceiver {
	final Podcast17378 podcast;
    
	public Podcast17378$AudioCacheServiceReceiver(Podcast17378 activity) {
		super();
		podcast = activity;
	}
    
	@Override 
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
    	if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// Redrawing lets each row pick up the new cache status; the adapter is null until
			// populateList first runs.
			BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
			if (adapter != null) adapter.notifyDataSetChanged();
    	} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
    		String uri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
    		// An empty or missing uri cannot be matched to a track, so nothing happens.
    		if (uri != null && uri.length() > 0) {
    			int index = -1; 
    			// The playlist may still be loading, so a null playlist leaves index at -1 and the
    			// broadcast is ignored.
    			if (podcast.playlist != null) index = podcast.playlist.indexOfUri(uri);
    			if (index != -1) {
    				boolean autoplay = intent.getBooleanExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
    				if (autoplay) {
    					// When the service is bound, it is handed this playlist before the PLAY
    					// command. The PLAY intent is sent even when the service is not bound yet.
    					if (podcast.audioService != null) {
    						podcast.audioService.setPlaylist(podcast.playlist);
		    				   
    						podcast.audioService.updatePlaylist();
    						podcast.audioService.setUserInitiated(true);
    					}
    		    		// TRACK_INDEX is the playlist position found by uri; for example, a uri
    		    		// that matches the third item sends 2.
    		    		Intent playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, podcast, AudioService.class);
    					playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", index);
    					playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
    					podcast.startService(playIntent);

    					// Binds the audio service if it is not bound or binding yet;
    					// startAudioService's flags stop a second bind.
    					podcast.startAudioService();
    				}
    			}
    		}
    	} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED".equals(action)) {
    		String uri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
    		if (uri != null && uri.length() > 0 && podcast.playlist != null) {
    			int index = podcast.playlist.indexOfUri(uri);
    			// Only deletions of files that belong to this playlist are reported to the user.
    			if (index != -1) Toast.makeText(podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
    		}
		} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
			// Other cache files loaded by the service are ignored; only this screen's file
			// triggers the metadata task and a redraw.
			if (filename != null && filename.equals("Podcast17378_cache.dat")) {
				podcast.startMetadataTask();
				BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED".equals(action)) {
		} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR".equals(action)) {
			String message = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
			// An empty message would produce a blank toast, so it is skipped.
			if (message != null && message.length() > 0) Toast.makeText(podcast, message, Toast.LENGTH_LONG).show();
    	}
	}
}
