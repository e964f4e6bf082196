/*
 * Turns broadcasts from the audio cache service into updates on the Podcast17356_Episode screen it
 * was built with. It reads and writes that activity's package-private fields and calls its methods
 * directly. Every branch except LOADED first checks that the broadcast's URI extra is non-empty
 * and equals the episode's getCurrentFile(), so broadcasts about other episodes change nothing.
 * The DOWNLOADED and ALREADY_IN_CACHE branch hides the download bar, refreshes the menu items, and
 * then either sends a PLAY intent to AudioService (when the AUTOPLAY extra is true) or marks the
 * item DOWNLOADED.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast17356_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity whose views, services and playlist every branch reads and changes; it is fixed
	 * for the receiver's lifetime.
	 */
	final Podcast17356_Episode episode;
	
	public Podcast17356_Episode$AudioCacheServiceReceiver( Podcast17356_Episode podcast )
	{
		episode = podcast;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
			// LOADED carries a file name instead of a URI, and only the cache file name that
			// onStop saves to triggers a menu refresh.
			if (fileName != null && fileName.equals("Podcast17356_cache.dat")) {
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
			// An empty URI is rejected before the comparison, so it can never match the empty
			// string that getCurrentFile returns when no track is shown.
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentFile())) {
					episode.updateMenuItems();
				}
			}
		} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				"com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action) ) {
			String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentFile())) {
					// The progress bar view is looked up lazily and cached on the activity, where
					// the file downloader receiver may already have stored it.
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) episode.downloadProgress.setVisibility(View.GONE);
					episode.updateMenuItems();
					// The extra defaults to false, so a broadcast without it only marks the item
					// as downloaded and never starts playback.
					boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
					if (autoPlay) {
						Intent serviceIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
						episode.setStatusText(CacheStatus.PLAYING);
						// The cache status is only written while the cache service is bound and a
						// playlist is loaded.
						if (fromUri != null && episode.cacheService != null && episode.playlist != null) {
							// -1 means no position is known; when the audio service is bound its
							// getPosition() result decides whether setStatusAt or setStatus is
							// used.
							int position = -1;
							if (episode.audioService != null) {
								position = episode.audioService.getPosition();
							}
							if (position != -1) {
								episode.cacheService.setStatusAt(fromUri, position, CacheStatus.PLAYING);
							} else {
								episode.cacheService.setStatus(fromUri, CacheStatus.PLAYING);
							}
						}
						serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", episode.currentTrack);
						// Player type 2 is the value that AudioServiceReceiver requires before it
						// reacts to state broadcasts for this screen.
						serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
						// startAudioService starts the service and binds to it if the activity is
						// not bound yet, so playback begins even before the connection exists.
						episode.startAudioService(serviceIntent);
					} else {
						episode.setStatusText(CacheStatus.DOWNLOADED);
						if (fromUri != null && episode.cacheService != null && episode.playlist != null) {
							int position = -1;
							if (episode.audioService != null) {
								position = episode.audioService.getPosition();
							}
							if (position != -1) {
								episode.cacheService.setStatusAt(fromUri, position, CacheStatus.DOWNLOADED);
							} else {
								episode.cacheService.setStatus(fromUri, CacheStatus.DOWNLOADED);
							}
						}
					}
				}
			}
		} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentFile())) {
					episode.setStatusMessage(context.getString(R.string.status_deleted));
					if (episode.handler != null) {
						// The deleted message stays on screen for 4.5 seconds before
						// Podcast17356_ClearStatusTask2 runs on the activity's handler.
						episode.handler.postDelayed(new Podcast17356_ClearStatusTask2(this), 4500L);
					}
					Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
		} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentFile())) {
					episode.setStatusText(CacheStatus.CANCELLED);
					episode.updateMenuItems();
				}
			}
		} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentFile())) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
					// A non-empty error text from the broadcast is put into the error_message
					// string; without one, the generic ERROR label is shown.
					if (errorMessage != null && errorMessage.length() > 0) {
						episode.setStatusMessage(context.getString(R.string.error_message, errorMessage));
					} else {
						episode.setStatusText(CacheStatus.ERROR);
					}
					episode.updateMenuItems();
				}
			}
		} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");
			if (file != null && file.length() > 0) {
				if (file.equals(episode.getCurrentFile())) {
					String statusStr = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATUS");
					if (statusStr != null) {
						// CacheStatus.valueOf throws IllegalArgumentException when the extra does
						// not name a CacheStatus constant, and nothing here catches it.
						CacheStatus status = CacheStatus.valueOf(statusStr);
						episode.setStatusText(status);
						episode.updateMenuItems();
					}
				}
			}
		}
	}
}
