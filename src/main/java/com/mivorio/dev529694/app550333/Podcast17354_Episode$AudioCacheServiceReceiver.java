/*
 * Turns cache-service broadcasts into updates on the episode screen it was built with. Apart from
 * LOADED, which matches on a cache file name, each branch acts only when the broadcast's URI
 * equals the episode's current track URI. The receiver reads and writes the episode's
 * package-private fields directly: downloadProgress, audioCache, audioService, playlist,
 * currentTrack and handler. Each branch sets the status text, the menu item visibility, or both. A
 * finished download that carries the autoplay flag also starts playback through the audio service.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast17354_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * The episode constructs and registers this receiver in its onStart and unregisters it in
	 * onStop, so the reference is only in use while the screen is started.
	 */
	public Podcast17354_Episode$AudioCacheServiceReceiver(Podcast17354_Episode episode){
		this.episode = episode;
	}
	final Podcast17354_Episode episode;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// LOADED compares the FILENAME extra with the same cache file name that the episode passes
		// to saveCache in onStop, not with a track URI.
		if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED".equals(action)){
			String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
			if (filename != null && filename.equals("Podcast17354_cache.dat")){
				episode.updateMenuItems();
			}
		}
		else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADING".equals(action)){
			String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
			// The length check matters because getCurrentUri returns an empty string when no item
			// is current, so an empty FROM_URI would otherwise match it.
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())){
				episode.updateMenuItems();
			}
		}
		else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)){
			String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())){

				//Hide the download progress
				if (episode.downloadProgress == null){
					// The progress bar is looked up lazily and cached on the episode; if the
					// lookup returns null it is simply tried again on the next event.
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null){
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateMenuItems();
				// With autoplay, the status is set to PLAYING before the service reports any
				// state, and the cache entry is changed to match so that both show the same thing.
				if (intent.getBooleanExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false)){
					Intent playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
					episode.updateStatus(CacheStatus.PLAYING);
					//Keep the status in sync
					if (fromUri != null && episode.audioCache != null){
						if (episode.playlist != null){
							// A position of -1 stands for no position, either because no service
							// is bound or because the service returned -1, and in that case the
							// status is stored without one.
							int currentPosition = episode.audioService != null ? episode.audioService.getPosition() : -1;
							if (currentPosition != -1){
								episode.audioCache.setStatusAt(fromUri, currentPosition, CacheStatus.PLAYING);
							}
							else {
								episode.audioCache.setStatus(fromUri, CacheStatus.PLAYING);
							}
						}
					}

					// The intent carries the episode's current track index and player type 2, the
					// same values that playWithMode sends and that the audio receiver filters
					// STATE_CHANGED broadcasts on.
					playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", episode.currentTrack);
					playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
					// startAndBindService starts the service, then binds only if the episode is
					// not already bound; when it is bound, the call just resyncs the seek bar and
					// buttons.
					episode.startAndBindService(playIntent);
				}
				else {
					// Without autoplay the status becomes DOWNLOADED, and the cache entry is
					// synced in the same way as on the autoplay path.
					episode.updateStatus(CacheStatus.DOWNLOADED);
					//Keep the status in sync
					if (fromUri != null && episode.audioCache != null){
						if (episode.playlist != null){
							int currentPosition = episode.audioService != null ? episode.audioService.getPosition() : -1;
							if (currentPosition != -1){
								episode.audioCache.setStatusAt(fromUri, currentPosition, CacheStatus.DOWNLOADED);
							}
							else {
								episode.audioCache.setStatus(fromUri, CacheStatus.DOWNLOADED);
							}
						}
					}
				}
			}
		}
		else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED".equals(action)){
			String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())){
				//Show the deleted status and a toast
				episode.setStatusText(context.getString(R.string.status_deleted));
				if (episode.handler != null){
					// The deleted text stays visible for 4500 ms, after which the posted reset
					// task runs; the task receives this receiver rather than the episode.
					episode.handler.postDelayed(new Podcast17354_DeletedStatusReset(this), 4500);
				}
				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		}
		else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED".equals(action)){
			String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())){
				episode.updateStatus(CacheStatus.CANCELLED);
				episode.updateMenuItems();
			}
		}
		else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR".equals(action)){
			String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())){

				//Show the error message, or the error status if there is none
				String message = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
				// A null or empty ERROR_MESSAGE falls back to the generic ERROR label, so the
				// status never shows an empty error.
				if (message != null && message.length() > 0){
					episode.setStatusText(context.getString(R.string.error_message, message));
				}
				else {
					episode.updateStatus(CacheStatus.ERROR);
				}
				episode.updateMenuItems();
			}
		}
		else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE".equals(action)){
			// STATUS_CHANGE carries the track URI in the FILE extra rather than FROM_URI, and it
			// is matched against the current URI with the same empty-string rule.
			String status = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");
			if (status != null && status.length() > 0 && status.equals(episode.getCurrentUri())){
				String statusName = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATUS");
				if (statusName != null){
					// valueOf is case-sensitive and throws IllegalArgumentException unless STATUS
					// is the exact name of a constant, so "PLAYING" works but "playing" throws
					// inside onReceive.
					CacheStatus cacheStatus = CacheStatus.valueOf(statusName);
					episode.updateStatus(cacheStatus);
					episode.updateMenuItems();
				}
			}
		}
	}
}
