/*
 * Applies playlist manager results to the podcast list activity. A loaded or expanded playlist,
 * read from the manager's static current slot, replaces the activity's playlist with repeat off
 * and the activity's shuffle mode, is matched to the audio service's playing track by
 * syncWithService, and refreshes the list and options menu. A playlist that could not be loaded is
 * expanded instead, and an expansion error stops the refresh spinner. Only the loaded case saves
 * here; expandPlaylist already asks the manager to save after expanding.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17364$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Podcast17364 activity;

	public Podcast17364$PlaylistManagerReceiver(Podcast17364 activity) {
		this.activity = activity;
	}
	
	@Override
    public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.mivorio.dev529694.app550333.Podcast17364.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the playlist is replaced, so it compares the service against the old
			// playlist. True when the service has no playlist or plays this one; only then is the
			// service handed the new playlist below.
			boolean playingAlready = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
			
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = activity.getShuffleMode();
			Playlist newPlaylist = Podcast17364_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				activity.syncWithService(activity.playlist);
                
				activity.updateListAdapter(activity.getListView());

				activity.savePlaylist();
				if (playingAlready) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
				activity.invalidateOptionsMenu();
			}
		} else if ("com.mivorio.dev529694.app550333.Podcast17364.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		} else if ("com.mivorio.dev529694.app550333.Podcast17364.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean playingAlready = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
			
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = activity.getShuffleMode();
			Playlist newPlaylist = Podcast17364_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				activity.syncWithService(activity.playlist);
                
				activity.updateListAdapter(activity.getListView());

				if (playingAlready) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
				activity.invalidateOptionsMenu();
			}
			// Runs whether or not a playlist came back, so the spinner started by expandPlaylist
			// stops either way.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev529694.app550333.Podcast17364.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev529694.app550333.Podcast17364.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws IllegalArgumentException for a status string that names no
				// PlaylistStatus constant.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
