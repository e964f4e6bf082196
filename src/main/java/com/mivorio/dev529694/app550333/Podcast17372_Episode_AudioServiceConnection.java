/*
 * ServiceConnection for Podcast17372_Episode's audio service. With a playlist of its own, the
 * screen adopts the service's instance when it is the same playlist, or pushes its own when the
 * service has none or holds another that is not preparing, playing or paused. Without one, it
 * takes the service's playlist when the player mode is 2 and the owner matches this class, then
 * displays that playlist's current track.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * AudioService connection of Podcast17372_Episode: sets up the seek bar and shares the playlist with the
 * service; without a playlist it adopts the service's one when it belongs to this screen.
 */
final class Podcast17372_Episode_AudioServiceConnection implements ServiceConnection {
	final Podcast17372_Episode episode;

	Podcast17372_Episode_AudioServiceConnection(Podcast17372_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		ServiceBinder binder = (ServiceBinder) service;
		episode.audioService = (AudioService) binder.getService();
		if (episode.audioService != null) {
			episode.audioBound = true;
			episode.updatePlayback();
			if (episode.playlist != null) {
				Playlist playlist = episode.audioService.getPlaylist();
				if (playlist != null && playlist.size() != 0) {
					if (episode.playlist.isSamePlaylist(playlist)) {
						episode.playlist = playlist;
					} else if (playlist.getPlayerState() != PlayerState.Preparing && playlist.getPlayerState() != PlayerState.Playing && playlist.getPlayerState() != PlayerState.Paused) {
						// Replacing only when not preparing, playing or paused leaves active
						// playback of a different playlist untouched.
						episode.audioService.setPlaylist(episode.playlist);
						episode.audioService.updatePlaylist();
					}
				} else {
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.updatePlaylist();
				}
				episode.invalidateOptionsMenu();
				// stopProgressTimer runs only when the screen's current index is the shown track
				// and the player is paused on that same item.
				if (episode.playlist.getCurrentIndex() == episode.currentTrack
						&& episode.audioService.getPlayerState() == PlayerState.Paused) {
					AudioItem current = episode.playlist.getCurrentItem();
					if (current != null && current.isSameItem(episode.audioService.getCurrentItem())) {
						episode.stopProgressTimer();
					}
				}
			} else {
				Playlist playlist = episode.audioService.getPlaylist();
				if (playlist != null && playlist.size() > 0 && episode.audioService.getPlayerMode() == 2) {
					String className = episode.getClass().getName();
					// The owner matches on the full class name, or when the class name contains
					// the playlist's owner name.
					if (className.equals(playlist.getOwnerClassName()) || className.contains(playlist.getOwnerName())) {
						episode.playlist = playlist;
						Podcast17372_Episode.displayTrack(episode, episode.playlist.getCurrentIndex());
					}
				}
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		episode.audioBound = false;
		episode.audioService = null;
	}
}
