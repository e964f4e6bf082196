/*
 * Binds the episode screen to the playback service and reconciles the two playlists. If the
 * episode has a playlist, it adopts the service's copy when they match. It pushes its own playlist
 * when the service's is empty, or when the service's is different and not preparing, playing or
 * paused. Without a playlist, it takes over the service's playlist only in player mode 2 and when
 * the owner matches this screen's class, then shows that playlist's current track.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodePlaybackConnection implements ServiceConnection {
	final Podcast17366_Episode episode;

	EpisodePlaybackConnection(Podcast17366_Episode episode) {
		this.episode = episode;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		this.episode.audioService = ((AudioService) ((ServiceBinder) service).getService());
		if (this.episode.audioService != null) {
			this.episode.serviceBound = true;
			this.episode.updateSeekBar();
			if (this.episode.playlist != null) {
				Playlist current = this.episode.audioService.getPlaylist();
				Playlist next = this.episode.playlist;

				if ((current != null) && (current.size() != 0)) {
					if (next.isSamePlaylist(current)) {
						// After this the episode and the service refer to one Playlist object, so
						// its current index and player state are shared.
						this.episode.playlist = current;
					} else if ((current.getPlayerState() != PlayerState.Preparing) && (current.getPlayerState() != PlayerState.Playing) && (current.getPlayerState() != PlayerState.Paused)) {
						this.episode.audioService.setPlaylist(this.episode.playlist);
						this.episode.audioService.updatePlaylist();
					}
				} else {
					this.episode.audioService.setPlaylist(this.episode.playlist);
					this.episode.audioService.updatePlaylist();
				}
				this.episode.invalidateOptionsMenu();
				// When this episode's track is current and the service is paused,
				// stopProgressTimer is called, but only if the service's item is the same item.
				if ((this.episode.audioService != null) && (this.episode.playlist.getCurrentIndex() == this.episode.trackIndex) && (this.episode.audioService.getPlayerState() == PlayerState.Paused)) {
					AudioItem currentTrack = this.episode.playlist.getCurrentItem();
					if ((currentTrack != null) && (currentTrack.isSameItem(this.episode.audioService.getCurrentItem())))
						this.episode.stopProgressTimer();
				}
			} else {
				Playlist current = this.episode.audioService.getPlaylist();
				if ((current != null) && (current.size() > 0) && (this.episode.audioService.getPlayerMode() == 2)) {
					String tag = episode.getClass().getName();
					// Matches when the owner class name equals this class's name, or when this
					// class's name contains the owner name; for example, a class name ending in
					// Podcast17366_Episode contains an owner name of Podcast17366.
					if ((tag.equals(current.getOwnerClassName())) || (tag.contains(current.getOwnerName()))) {
						this.episode.playlist = current;
						this.episode.showTrack(this.episode.playlist.getCurrentIndex());
					}
				}
			}
		}
	}

	public void onServiceDisconnected(ComponentName name) {
		this.episode.serviceBound = false;
		// Only the flag and the service reference are cleared; a playlist taken from the service
		// stays on the episode.
		this.episode.audioService = null;
	}
}
