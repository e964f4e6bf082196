package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * AudioService connection of Podcast17372: stores the service and hands the playlist over, or adopts
 * the service's instance when it holds the same playlist.
 */
final class Podcast17372_AudioServiceConnection implements ServiceConnection {
	final Podcast17372 podcast;

	Podcast17372_AudioServiceConnection(Podcast17372 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		ServiceBinder binder = (ServiceBinder) service;
		podcast.audioService = (AudioService) binder.getService();
		podcast.audioBound = true;

		if (podcast.playlist != null && podcast.audioService != null) {
			Playlist playlist = podcast.audioService.getPlaylist();
			if (playlist != null && playlist.size() != 0) {
				// The service's instance is adopted only when it holds this same playlist.
				if (podcast.playlist.isSamePlaylist(playlist)) {
					podcast.playlist = playlist;
					podcast.audioService.updatePlaylist();
					podcast.audioService.setUserInitiated(true);
				}
			} else {
				podcast.audioService.setPlaylist(podcast.playlist);
				podcast.audioService.updatePlaylist();
				podcast.audioService.setUserInitiated(true);
			}
			if (podcast.cacheTask == null) {
				podcast.cacheTask = new Podcast17372_CacheRefreshTask(podcast);
				podcast.cacheTask.execute();
			}
			// Sets the adapter to the playlist and plays track 0 when a restore is pending.
			podcast.updateList(podcast.getListView());
		}
		podcast.invalidateOptionsMenu();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		podcast.audioBound = false;
	}
}
