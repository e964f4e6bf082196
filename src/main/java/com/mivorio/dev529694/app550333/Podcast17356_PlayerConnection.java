/*
 * Binds Podcast17356 to the AudioService. On connect it stores the service and sets
 * serviceConnected. If the activity already holds a playlist, it syncs that playlist into the
 * service before the options menu is rebuilt to match. On disconnect only the flag is cleared, and
 * audioService keeps its last reference.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Podcast17356's AudioService connection: keeps the service, marks it bound and hands the playlist over.
 */
final class Podcast17356_PlayerConnection implements ServiceConnection {
	final Podcast17356 podcast;

	Podcast17356_PlayerConnection(Podcast17356 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
		podcast.serviceConnected = true;
		if (podcast.playlist != null) {
			podcast.syncServicePlaylist(podcast.playlist);
		}
		podcast.invalidateOptionsMenu();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		podcast.serviceConnected = false;
	}
}
