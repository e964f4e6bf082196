/*
 * Binds the podcast screen to the playback service and lines up the playlists. A matching service
 * playlist is adopted and given to the list adapter. The podcast's own playlist is pushed when the
 * service's is null or empty, and a different non-empty one is left alone. A CacheRefreshTask3
 * then syncs the statuses, and a pending restore plays track 0.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
	final Podcast17367 podcast;

	PlaybackServiceConnection(Podcast17367 podcast) {
		this.podcast = podcast;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		this.podcast.audioService = ((AudioService) ((ServiceBinder) service).getService());
		this.podcast.serviceBound = true;
		if (this.podcast.playlist != null) {
			if (this.podcast.audioService != null) {
				Playlist current = this.podcast.audioService.getPlaylist();
				Playlist next = this.podcast.playlist;

				if ((current != null) && (current.size() != 0)) {
					if (next.isSamePlaylist(current)) {
						this.podcast.playlist = current;
						this.podcast.audioService.updatePlaylist();
						this.podcast.audioService.setUserInitiated(true);
						PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();

						if (adapter != null)
							adapter.setPlaylist(current);
					}
				} else {
					this.podcast.audioService.setPlaylist(this.podcast.playlist);
					this.podcast.audioService.updatePlaylist();
					this.podcast.audioService.setUserInitiated(true);
				}
				this.podcast.cacheLoadTask = new CacheRefreshTask3(this.podcast);
				this.podcast.cacheLoadTask.execute();

				// restorePending is cleared after a single playTrack(0) call, so the restore
				// happens once per request.
				if (this.podcast.restorePending) {
					this.podcast.playTrack(0);
					this.podcast.restorePending = false;
				}
			}
		}
		// Runs even without a playlist, so the options menu reflects the new binding.
		this.podcast.invalidateOptionsMenu();
	}

	public void onServiceDisconnected(ComponentName name) {
		this.podcast.serviceBound = false;
	}
}
