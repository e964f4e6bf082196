/*
 * Handles the playlist manager's broadcasts for the list activity. A loaded or expanded playlist
 * is read from the manager's static current playlist, set to repeat off and the activity's play
 * order, synced into the player, and shown in the list; after a load it is also saved back. When
 * no saved playlist could be loaded, the activity expands one from its resources. Both a
 * successful expansion and an expansion error hide the refresh spinner.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17377$PlaylistManagerReceiver extends BroadcastReceiver {
	final Podcast17377 activity;

	public Podcast17377$PlaylistManagerReceiver(Podcast17377 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev529694.app550333.Podcast17377.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares against the old list:
			// the player gets the new list explicitly only if it had none or was playing the old
			// one.
			final boolean replayNeeded = activity.audioService != null &&
				(activity.audioService.getPlaylist() == null ||
				 activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = activity.getPlayOrder();
			// A null result leaves the activity's current playlist in place.
			Playlist pl = Podcast17377_PlaylistManager.getCurrentPlaylist();
			if (pl != null) {
				activity.playlist = pl;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				activity.savePlaylist();
				if (replayNeeded) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
				activity.invalidateOptionsMenu();
			}
		} else if ("com.mivorio.dev529694.app550333.Podcast17377.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Nothing usable was saved, so a fresh expansion from the resource arrays begins.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev529694.app550333.Podcast17377.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			final boolean replayNeeded = activity.audioService != null &&
				(activity.audioService.getPlaylist() == null ||
				 activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = activity.getPlayOrder();
			Playlist pl = Podcast17377_PlaylistManager.getCurrentPlaylist();
			if (pl != null) {
				activity.playlist = pl;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				if (replayNeeded) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
				activity.invalidateOptionsMenu();
			}
			// Runs even when no playlist came back, so the spinner started by expandPlaylist is
			// cleared either way.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev529694.app550333.Podcast17377.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev529694.app550333.Podcast17377.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String status = intent.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws IllegalArgumentException if the string is not a PlaylistStatus
				// constant name.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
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
