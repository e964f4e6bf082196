/*
 * Applies the playlist manager service's results to the activity. A loaded or expanded playlist is
 * fetched from the manager's static current-playlist slot, given repeat off and the activity's
 * shuffle mode, synced into the audio service and shown; a load also saves it back. A failed load
 * falls through to an expansion. An expansion result, or an expansion error, hides the refresh
 * spinner.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17361$PlaylistManagerReceiver extends BroadcastReceiver {

		final Podcast17361 activity;
		
		public Podcast17361$PlaylistManagerReceiver(Podcast17361 activity) {
			super();
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			
			if ("com.mivorio.dev529694.app550333.Podcast17361.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the playlist is swapped: true when the service is bound and
				// either has no playlist or holds one matching the activity's old playlist, and
				// only then is the new one pushed to the service below.
				boolean isThisPlaylist = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));

				RepeatMode repeatMode = RepeatMode.OFF;
				ShuffleMode shuffleMode = activity.getShuffleMode();
				
				// The manager hands over its result through this static slot rather than the
				// intent; null leaves the activity's current playlist as it was.
				Playlist tempPlaylist = Podcast17361_PlaylistManager.getCurrentPlaylist();
				if (tempPlaylist != null) {
					activity.playlist = tempPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(shuffleMode);
					
					activity.syncServiceWithPlaylist(activity.playlist);
					
					activity.refreshList(activity.getListView());
					
					// Loading saves straight away; the expand path does not, because
					// expandPlaylist asks the manager to save after expanding.
					activity.savePlaylist();
					if (isThisPlaylist) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.updatePlaylist();
					}
					
					// Menu items such as 'goto current track' depend on the new playlist, so the
					// options menu is rebuilt.
					activity.invalidateOptionsMenu();
				}
				
			} else if ("com.mivorio.dev529694.app550333.Podcast17361.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				activity.expandPlaylist();
			} else if ("com.mivorio.dev529694.app550333.Podcast17361.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean isThisPlaylist = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
				
				RepeatMode repeatMode = RepeatMode.OFF;
				ShuffleMode shuffleMode = activity.getShuffleMode();
				
				Playlist tempPlaylist = Podcast17361_PlaylistManager.getCurrentPlaylist();
				if (tempPlaylist != null) {
					activity.playlist = tempPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(shuffleMode);
					
					activity.syncServiceWithPlaylist(activity.playlist);
					
					activity.refreshList(activity.getListView());
					
					if (isThisPlaylist) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.updatePlaylist();
					}

					activity.invalidateOptionsMenu();

				}
				
				// The spinner is hidden whether or not a playlist came back.
				activity.hideRefreshProgress();
			} else if ("com.mivorio.dev529694.app550333.Podcast17361.PlaylistManager.broadcast.ERROR".equals(action)) {
				String sStatus = intent.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.STATUS");
				if (sStatus != null) {
					// valueOf throws IllegalArgumentException for a name that is not a
					// PlaylistStatus constant.
					PlaylistStatus status = PlaylistStatus.valueOf(sStatus);
					switch (status) {
						// Only expansion errors affect the UI here; every other status is ignored.
						case ERROR_EXPANDING: {
							activity.hideRefreshProgress();
							break;
						}
						default:
							break;
					}
				}
			}
		}
	}
