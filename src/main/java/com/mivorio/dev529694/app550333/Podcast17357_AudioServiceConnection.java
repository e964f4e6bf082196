/*
 * Binds Podcast17357 to the AudioService. On connect it stores the service and sets serviceBound.
 * Any playlist the activity already holds is synced into the service, and then the options menu is
 * rebuilt. On disconnect only serviceBound is cleared, and audioService is not reset.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Podcast17357's AudioService connection: keeps the service, marks it bound and hands the playlist over.
 */
final class Podcast17357_AudioServiceConnection implements ServiceConnection {
	final Podcast17357 podcast;

	Podcast17357_AudioServiceConnection(Podcast17357 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
		podcast.serviceBound = true;
		if (podcast.playlist != null) {
			podcast.syncServicePlaylist(podcast.playlist);
		}
		podcast.invalidateOptionsMenu();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		podcast.serviceBound = false;
	}
}
