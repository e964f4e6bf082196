/*
 * Stores the audio service on the podcast screen and sets the bound flag. It passes an already
 * loaded playlist to syncPlaylist, then invalidates the options menu so it is rebuilt with the
 * service available. On disconnect only the flag is cleared.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Podcast17354's AudioService connection: keeps the service, marks it bound and hands the playlist over.
 */
final class Podcast17354_AudioServiceConnection implements ServiceConnection {
	final Podcast17354 podcast;

	Podcast17354_AudioServiceConnection(Podcast17354 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
		podcast.audioServiceBound = true;
		// The playlist may still be loading, and then there is nothing to sync yet.
		if (podcast.playlist != null) {
			Podcast17354.syncPlaylist(podcast, podcast.playlist);
		}
		podcast.invalidateOptionsMenu();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		podcast.audioServiceBound = false;
	}
}
