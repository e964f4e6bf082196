/*
 * Binds the list activity to the cache service. On connect it stores the service and selects the
 * cache file, then hands the service to the adapter and starts a refresh. On disconnect it clears
 * the bound flag and the adapter's cache reference.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {
	final Podcast17368 podcast;
	
	CacheServiceConnection6(Podcast17368 podcast) {
		this.podcast = podcast;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.podcast.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.podcast.audioCacheBound = true;
        // Selected before the adapter or refresh task use the service, so both read this file's
        // entries.
        this.podcast.cacheService.selectCache("Podcast17368_cache.dat");
        
        Podcast17368.userInitiated();
        
        // Update status for currently selected track.
        if (this.podcast.audioService != null && this.podcast.playlist != null) {
            if (this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist())) {
                // Applied only when the service is playing the same playlist as this activity.
                this.podcast.audioService.setUserInitiated(true);
            }
        }
            	
    	PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
    	if (adapter != null) adapter.setCacheService(this.podcast.cacheService);
        
        // Started after the adapter has the service, so its notifyDataSetChanged redraws rows with
        // cache data.
        Podcast17368.startCacheRefresh(this.podcast);
    }

	public final void onServiceDisconnected(ComponentName name) {
        this.podcast.audioCacheBound = false;
        Podcast17368.clearPlaylistListener(this.podcast);
        Podcast17368.userInitiated();
        
        PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
    	// The cast picks the PlaylistListener overload of setCacheService; the activity's
    	// cacheService field itself keeps its value.
    	if (adapter != null) adapter.setCacheService((PlaylistListener) null);
        
    }

}
