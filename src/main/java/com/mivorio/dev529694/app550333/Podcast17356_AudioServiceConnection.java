/*
 * Connection of Podcast17356's episode screen to AudioService. With a playlist of its own, the
 * screen adopts the service's equal playlist, or gives its own to an empty or idle service. It
 * then refreshes the seek bar and menu, and starts the progress timer if the player is paused on
 * this track. Without a playlist, it takes the service's playlist in player mode 2 when this
 * screen's class owns it, and shows its current track.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Podcast17356_Episode's AudioService connection: keeps the service, shares the playlist with it and brings the
 * seek bar and buttons up to date.
 */
final class Podcast17356_AudioServiceConnection implements ServiceConnection {
	final Podcast17356_Episode episode;

	Podcast17356_AudioServiceConnection(Podcast17356_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		episode.audioService = (AudioService) ((ServiceBinder) service).getService();
		if (episode.audioService == null) {
			return;
		}
		// serviceBound is set only after a non-null service; a null result returns with the flag
		// unchanged.
		episode.serviceBound = true;
		if (episode.playlist != null) {
			Playlist playlist = episode.audioService.getPlaylist();
			if (playlist != null && playlist.size() != 0) {
				if (episode.playlist.isSamePlaylist(playlist)) {
					episode.playlist = playlist;
				} else if (playlist.getPlayerState() != PlayerState.Preparing && playlist.getPlayerState() != PlayerState.Playing && playlist.getPlayerState() != PlayerState.Paused) {
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.updatePlaylist();
				}
			} else {
				episode.audioService.setPlaylist(episode.playlist);
				episode.audioService.updatePlaylist();
			}
			episode.updateSeekBar();
			episode.invalidateOptionsMenu();
			if (episode.playlist.getCurrentIndex() == episode.currentTrack && episode.audioService.getPlayerState() == PlayerState.Paused) {
				AudioItem current = episode.playlist.getCurrentItem();
				if (current != null && current.isSameItem(episode.audioService.getCurrentItem())) {
					episode.startProgressTimer();
				}
			}
		} else {
			Playlist playlist = episode.audioService.getPlaylist();
			if (playlist != null && playlist.size() > 0 && episode.audioService.getPlayerMode() == 2) {
				String className = episode.getClass().getName();
				// Ownership holds on an exact class name, or when the class name contains the
				// playlist's owner name.
				if (className.equals(playlist.getOwnerClassName()) || className.contains(playlist.getOwnerName())) {
					episode.playlist = playlist;
					episode.showTrack(playlist.getCurrentIndex());
				}
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		episode.serviceBound = false;
		episode.audioService = null;
	}
}
