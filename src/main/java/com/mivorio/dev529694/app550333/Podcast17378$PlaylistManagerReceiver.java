/*
 * Handles the results of Podcast17378_PlaylistManager requests for the podcast list activity. A
 * loaded playlist is installed, given the saved play order, attached to the audio service, shown
 * and saved again. An expanded playlist is treated the same way without the save, and the refresh
 * spinner is hidden. A failed load starts an expansion instead. An expansion error only hides the
 * spinner. The new playlist is read from the manager's static current playlist, not from the
 * intent.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17378$PlaylistManagerReceiver extends BroadcastReceiver {
	final Podcast17378 podcast;
	
	public Podcast17378$PlaylistManagerReceiver(Podcast17378 activity) {
		super();
		podcast = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev529694.app550333.Podcast17378.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// resume must be worked out before podcast.playlist is replaced. It is true when the
			// service has no playlist or holds the same one the screen showed. It stays false when
			// the service is unbound, which keeps the later audioService calls from running on
			// null.
			boolean resume = false;
			if (podcast.audioService != null) {
				Playlist nowPlaying = podcast.audioService.getPlaylist();
				resume = nowPlaying == null || nowPlaying.isSamePlaylist(podcast.playlist);
			}

			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode playOrder = podcast.getPlayOrder();

			// Returns whatever playlist the manager last stored; it can be null, and then the
			// screen keeps its old list.
			Playlist newPlaylist = Podcast17378_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				// This assignment comes before attachPlaylist, which compares the service's old
				// playlist with podcast.playlist as it now stands.
				podcast.playlist = newPlaylist;
				podcast.playlist.setRepeatMode(repeatMode);
				podcast.playlist.setShuffleMode(playOrder);
	    		
	    		// attach the new playlist to the audio playing service.
	    		Podcast17378.attachPlaylist(podcast, podcast.playlist);
	    		
				podcast.populateList(podcast.getListView());
				// Sends the freshly loaded playlist back to the manager to be written to the
				// playlist file.
				podcast.savePlaylist(); 
				
				if (resume) {
					podcast.audioService.setPlaylist(podcast.playlist); 
    				podcast.audioService.updatePlaylist();
				}
				podcast.invalidateOptionsMenu();
			}
		} else if ("com.mivorio.dev529694.app550333.Podcast17378.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no saved playlist to load, the list is built by expansion; that reply comes
			// back as PLAYLIST_EXPANDED or ERROR.
			podcast.expandPlaylist();
		} else if ("com.mivorio.dev529694.app550333.Podcast17378.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean resume = false;
			if (podcast.audioService != null) {
				Playlist nowPlaying = podcast.audioService.getPlaylist();
				resume = nowPlaying == null || nowPlaying.isSamePlaylist(podcast.playlist);
			}

			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode playOrder = podcast.getPlayOrder();

			Playlist newPlaylist = Podcast17378_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				podcast.playlist = newPlaylist;
				podcast.playlist.setRepeatMode(repeatMode);
				podcast.playlist.setShuffleMode(playOrder);
	    		
	    		// attach the new playlist to the audio playing service.
	    		Podcast17378.attachPlaylist(podcast, podcast.playlist);
	    		
				podcast.populateList(podcast.getListView());
				// Unlike the loaded case, no savePlaylist call is made here; expandPlaylist asks
				// the manager to save after expanding.
				if (resume) {
					podcast.audioService.setPlaylist(podcast.playlist); 
    				podcast.audioService.updatePlaylist();
				}
				podcast.invalidateOptionsMenu();
			}
			// Runs even when no playlist came back, so the spinner never stays on after an
			// expansion reply.
			podcast.hideRefreshProgress();
		} else if ("com.mivorio.dev529694.app550333.Podcast17378.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev529694.app550333.Podcast17378.PlaylistManager.broadcast.ERROR".equals(action)) {
			String text = intent.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.STATUS");
			if (text != null) {
				// valueOf throws IllegalArgumentException if the status text is not a
				// PlaylistStatus name.
				PlaylistStatus status = PlaylistStatus.valueOf(text);
				switch (status) {
					case ERROR_EXPANDING: 
					    podcast.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
