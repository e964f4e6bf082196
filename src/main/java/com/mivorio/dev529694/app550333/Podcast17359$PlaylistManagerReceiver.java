/*
 * Reacts to the playlist manager's broadcasts for one Podcast17359 screen. A loaded or expanded
 * playlist replaces the screen's playlist with repeat forced off and the screen's shuffle mode,
 * then goes to the audio service and the list; a failed load starts an expansion instead.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17359$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Podcast17359 podcast;
	
	public Podcast17359$PlaylistManagerReceiver(Podcast17359 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev529694.app550333.Podcast17359.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before podcast.playlist is replaced, so it compares the service against the
			// old playlist; it is true when the service has no playlist yet or plays this one.
			boolean isCurrent = (podcast.audioService != null) && (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = podcast.getShuffleMode();
			Playlist loadedPlaylist = Podcast17359_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				podcast.playlist = loadedPlaylist;
				podcast.playlist.setRepeatMode(repeatMode);
				podcast.playlist.setShuffleMode(shuffleMode);
				podcast.syncServicePlaylist(podcast.playlist);
				podcast.updateListAdapter(podcast.getListView());
				// Only a loaded playlist is saved here; expandPlaylist asks the manager to save
				// after expanding, so the expanded branch below does not.
				podcast.savePlaylist();
				if (isCurrent) {
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.updatePlaylist();
				}
			}
		} else if ("com.mivorio.dev529694.app550333.Podcast17359.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			podcast.expandPlaylist();
		} else if ("com.mivorio.dev529694.app550333.Podcast17359.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isCurrent = (podcast.audioService != null) && (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = podcast.getShuffleMode();
			Playlist expandedPlaylist = Podcast17359_PlaylistManager.getCurrentPlaylist();
			if (expandedPlaylist != null) {
				podcast.playlist = expandedPlaylist;
				podcast.playlist.setRepeatMode(repeatMode);
				podcast.playlist.setShuffleMode(shuffleMode);
				podcast.syncServicePlaylist(podcast.playlist);
				podcast.updateListAdapter(podcast.getListView());
				// The service gets the new playlist only when it had none or was already playing
				// this screen's one, so playback of another screen is left alone.
				if (isCurrent) {
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.updatePlaylist();
				}
			}
		} else if ("com.mivorio.dev529694.app550333.Podcast17359.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev529694.app550333.Podcast17359.PlaylistManager.broadcast.ERROR".equals(action)) { 
		}
	}
}
