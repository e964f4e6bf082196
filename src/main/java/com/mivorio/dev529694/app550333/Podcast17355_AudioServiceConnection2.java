/*
 * Service connection for Podcast17355's episode screen. On connect it keeps the AudioService,
 * syncs the progress and then reconciles playlists. If the screen has a playlist, it adopts the
 * service's equal one or hands its own over. If it has none, it adopts the service's playlist when
 * this screen owns it. Disconnect clears the bound flag and the reference.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * AudioService connection of Podcast17355's episode screen: hands the playlist over or adopts the
 * service's, and shows the service's track when the screen has no playlist of its own.
 */
final class Podcast17355_AudioServiceConnection2 implements ServiceConnection {
	final Podcast17355_Episode episode;

	Podcast17355_AudioServiceConnection2(Podcast17355_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		episode.audioService = (AudioService) ((ServiceBinder) service).getService();
		if (episode.audioService == null) {
			return;
		}
		episode.serviceBound = true;
		episode.syncProgress();
		Playlist playlist = episode.audioService.getPlaylist();
		if (episode.playlist != null) {
			// An equal, non-empty service playlist replaces the screen's own, so both refer to one
			// object.
			if (playlist != null && playlist.size() != 0 && episode.playlist.isSamePlaylist(playlist)) {
				episode.playlist = playlist;
			} else if (playlist == null || playlist.size() == 0 || (playlist.getPlayerState() != PlayerState.Preparing
					&& playlist.getPlayerState() != PlayerState.Playing && playlist.getPlayerState() != PlayerState.Paused)) {
				// The service's playlist is replaced only when it is missing, empty, or not
				// preparing, playing or paused. A playlist in use elsewhere is therefore left
				// alone.
				episode.audioService.setPlaylist(episode.playlist);
				episode.audioService.updatePlaylist();
			}
			episode.invalidateOptionsMenu();
			AudioItem current = episode.playlist.getCurrentItem();
			if (episode.playlist.getCurrentIndex() == episode.currentTrack && episode.audioService.getPlayerState() == PlayerState.Paused
					&& current != null && current.isSameItem(episode.audioService.getCurrentItem())) {
				episode.stopTimer();
			}
		} else if (playlist != null && playlist.size() > 0 && episode.audioService.getPlayerMode() == 2) {
			String className = episode.getClass().getName();
			// Ownership holds on an exact class name, or when the class name contains the owner
			// name; player mode 2 must hold first.
			if (className.equals(playlist.getOwnerClassName()) || className.contains(playlist.getOwnerName())) {
				episode.playlist = playlist;
				Podcast17355_Episode.showTrack(episode, episode.playlist.getCurrentIndex());
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		episode.serviceBound = false;
		episode.audioService = null;
	}
}
