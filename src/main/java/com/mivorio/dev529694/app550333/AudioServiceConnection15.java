/*
 * Keeps the list activity in step with the playback service. On connect it stores the service and
 * reconciles the two playlists, then starts a cache refresh and carries out any pending resume. On
 * disconnect it only clears serviceBound.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection15 implements ServiceConnection {
	final Podcast17368 podcast;
	
	AudioServiceConnection15(Podcast17368 podcast) {
		this.podcast = podcast;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast assumes the binder is a ServiceBinder; any other binder type throws
        // ClassCastException here.
        this.podcast.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.podcast.serviceBound = true;
        
        Podcast17368.access$3100();
        
        if (this.podcast.playlist != null) {
            
	        // update state to reflect whatever the service is actually doing
	        // (the user might have started playing something else)
	        if (this.podcast.audioService != null) {
	        	Playlist servicePlaylist = this.podcast.audioService.getPlaylist();
	        	
	            if (servicePlaylist != null && servicePlaylist.size() != 0) {
	            	
	            	// if what the service returns matches what we have, then assume that its
	            	// playback state is correct
	            	if (this.podcast.playlist.isSamePlaylist(servicePlaylist)) {
	            		// Using the service's instance lets later reads see its live playback
	            		// state. If the playlists differ, neither side is changed, so the service
	            		// keeps whatever it is playing.
	            		this.podcast.playlist = servicePlaylist;
	            		this.podcast.audioService.updatePlaylist();
	            		this.podcast.audioService.setUserInitiated(Podcast17368.userInitiated());
	            		Podcast17368.userInitiated();
		            	PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
		            	if (adapter != null) adapter.setPlaylist(servicePlaylist);
	            	}
	        	        	
	        	} else {
	
	            	// A missing or empty playlist in the service is replaced with the activity's
	            	// own one.
	            	this.podcast.audioService.setPlaylist(this.podcast.playlist);
	            	this.podcast.audioService.updatePlaylist();
	            	this.podcast.audioService.setUserInitiated(Podcast17368.userInitiated());
	        	}
	        	
	        	Podcast17368.userInitiated();
	            // Runs after either branch, so every connect with a playlist starts a cache
	            // refresh.
	            Podcast17368.startCacheRefresh(this.podcast);
	            
	            // A resume requested before binding finished runs here and is then cleared, so
	            // each request plays at most once.
	            if (this.podcast.pendingResume) {
	            	Podcast17368.playFirstTrack(this.podcast);
	            	Podcast17368.clearPendingResume(this.podcast);
	            }

	        }
	        
        }
        
        // Runs even with no playlist, so the menu always reflects the newly bound service.
        this.podcast.invalidateOptionsMenu();
    }

	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag changes; the audioService field keeps the last service reference.
		this.podcast.serviceBound = false;
    }

}
