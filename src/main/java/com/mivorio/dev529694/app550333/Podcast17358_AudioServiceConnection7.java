/*
 * Binds Podcast17358 to the audio playback service. On connect it stores the service from the
 * binder, marks it bound, syncs the loaded playlist if there is one and rebuilds the options menu.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Podcast17358's AudioService connection: keeps the service, marks it bound and hands the playlist over.
 */
final class Podcast17358_AudioServiceConnection7 implements ServiceConnection {
	final Podcast17358 podcast;

	Podcast17358_AudioServiceConnection7(Podcast17358 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
		podcast.audioBound = true;
		if (podcast.playlist != null) {
			podcast.syncWithService(podcast.playlist);
		}
		podcast.invalidateOptionsMenu();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// audioService keeps its last reference after a disconnect; only this flag shows that the
		// binding is gone.
		podcast.audioBound = false;
	}
}
