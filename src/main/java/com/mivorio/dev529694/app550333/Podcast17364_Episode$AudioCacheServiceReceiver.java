/*
 * Updates the episode screen from cache-service broadcasts: its status text, menu items, download
 * bar and playback. Every branch except LOADED reads a URI extra (FROM_URI, or FILE for
 * STATUS_CHANGE) and drops any broadcast whose URI is null, empty or not the episode's current
 * URI. That way only the track on screen is touched. LOADED instead matches the cache file name
 * that the activity saves in onStop. A finished or already-cached download either records
 * DOWNLOADED or, when AUTOPLAY is set, starts playback through the activity's audio service.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast17364_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity this receiver updates; it reads and calls package-private members such as handler
	 * and trackIndex directly.
	 */
	final Podcast17364_Episode episode;
	
	public Podcast17364_Episode$AudioCacheServiceReceiver(final Podcast17364_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED".equals(action)) {
			final String fileName = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
			if (fileName == null) {
				return;
			}
			// Only the episode cache file written by the activity's onStop counts; loads of other
			// cache files are ignored.
			if (!fileName.equals("Podcast17364_cache.dat")) {
				return;
			}
			this.episode.updateMenuItems();
		}
		else {
			if (!"com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				if (!"com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED".equals(action)) {
					if (!"com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
						if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED".equals(action)) {
							String uri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
							if (uri == null || uri.length() <= 0) {
								return;
							}
							if (!uri.equals(this.episode.getCurrentUri())) {
								return;
							}
							this.episode.setStatusText(context.getString(R.string.status_deleted));
							// The handler is final and created in the activity's constructor; the
							// runnable, built from this receiver, runs 4500 ms after the deleted
							// status is shown.
							if (this.episode.handler != null) {
								this.episode.handler.postDelayed(new Podcast17364_DeletedStatusRunnable2(this), 4500L);
							}
							// The toast uses the activity as its context rather than the
							// receiver's context.
							Toast.makeText(this.episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
						}
						else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED".equals(action)) {
							String uri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
							if (uri == null || uri.length() <= 0) {
								return;
							}
							if (!uri.equals(this.episode.getCurrentUri())) {
								return;
							}
							this.episode.setStatus(CacheStatus.CANCELLED);
							this.episode.updateMenuItems();
						}
						else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR".equals(action)) {
							String uri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
							if (uri == null || uri.length() <= 0) {
								return;
							}
							if (!uri.equals(this.episode.getCurrentUri())) {
								return;
							}
							// A non-empty ERROR_MESSAGE is shown through the error_message format
							// string; without one the generic ERROR status label is used.
							String errorMessage = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
							if (errorMessage != null && errorMessage.length() > 0) {
								this.episode.setStatusText(context.getString(R.string.error_message, new Object[] { errorMessage }));
							}
							else {
								this.episode.setStatus(CacheStatus.ERROR);
							}
							this.episode.updateMenuItems();
						}
						else {
							if (!"com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
								return;
							}
							String file = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");
							if (file == null || file.length() <= 0) {
								return;
							}
							if (!file.equals(this.episode.getCurrentUri())) {
								return;
							}
							String statusName = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATUS");
							if (statusName != null) {
								// statusName must be the exact name of a CacheStatus constant,
								// since Enum.valueOf throws IllegalArgumentException for anything
								// else.
								CacheStatus status = CacheStatus.valueOf(statusName);
								this.episode.setStatus(status);
								this.episode.updateMenuItems();
							}
						}
						return;
					}
				}
				// Reached only for DOWNLOADED and ALREADY_IN_CACHE, which share this handling;
				// every other action either returned above or took the DOWNLOADING branch below.
				String uri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
				if (uri == null || uri.length() <= 0) {
					return;
				}
				if (!uri.equals(this.episode.getCurrentUri())) {
					return;
				}
				this.episode.hideDownloadProgress();
				this.episode.updateMenuItems();
				// AUTOPLAY defaults to false, so a broadcast without it marks the file as
				// DOWNLOADED instead of playing it.
				boolean autoplay = intent.getBooleanExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
				if (autoplay) {
					// Player type 2 is the type the activity puts on its PLAY and START intents,
					// and the one the audio receiver requires in STATE_CHANGED.
					Intent playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, this.episode.getApplicationContext(), AudioService.class);
					this.episode.setStatus(CacheStatus.PLAYING);
					// The status goes both to the on-screen label and to the cache service;
					// updateCacheStatus stores it with the playback position when the audio
					// service is bound.
					this.episode.updateCacheStatus(uri, CacheStatus.PLAYING);
					playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", this.episode.trackIndex);
					playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
					// startAudioService binds the service if the activity is not bound yet;
					// otherwise it refreshes the seek bar.
					this.episode.startAudioService(playIntent);
				}
				else {
					this.episode.setStatus(CacheStatus.DOWNLOADED);
					this.episode.updateCacheStatus(uri, CacheStatus.DOWNLOADED);
				}
			}
			else {
				// DOWNLOADING only refreshes the menu, so the download and cancel items follow the
				// cache service's status while bytes arrive.
				String uri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
				if (uri == null || uri.length() <= 0) {
					return;
				}
				if (uri.equals(this.episode.getCurrentUri())) {
					this.episode.updateMenuItems();
					return;
				}
			}
		}
	}
}
