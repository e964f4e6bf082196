/*
 * Reacts to audio cache broadcasts on behalf of the episode screen. It acts only on broadcasts
 * about the file being shown, matched against getCurrentFileUrl, or, for LOADED, about this
 * podcast's cache file. Depending on the action it refreshes the menu, hides the download bar,
 * updates the status text or records the new status in the cache service. When a finished download
 * carries AUTOPLAY, it also starts playback. It reads and writes the activity's package-visible
 * fields directly, and the activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast17376_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose fields and methods every branch reads and updates.
	 */
	final Podcast17376_Episode activity;

	public Podcast17376_Episode$AudioCacheServiceReceiver(Podcast17376_Episode a) {
		this.activity = a;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED".equals(action)) {
			// Cache file for this podcast was loaded, refresh the menu.
			String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");

			if (filename != null) {
				// Only this podcast's cache file counts; the activity saves its cache under the
				// same name in onStop.
				if (filename.equals("Podcast17376_cache.dat")) {
					activity.updateMenuItems();
				}
			}
		} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			// Update menu if the current track is downloading.
			String fromURI = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");

			// Null or empty URIs never match, and neither does any URI other than the shown
			// item's.
			if (fromURI != null && fromURI.length() > 0 && fromURI.equals(
					activity.getCurrentFileUrl())) {
				activity.updateMenuItems();
			}
		} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				"com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String fromURI = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");

			// Download of current track complete, hide download indicator.
			if (fromURI != null && fromURI.length() > 0 && fromURI.equals(
					activity.getCurrentFileUrl())) {
				// The progress bar is looked up on first need and kept in the activity, so later
				// broadcasts reuse it.
				if (activity.downloadProgress == null) {
					activity.downloadProgress = ((ProgressBar) activity.findViewById(
							R.id.download_progress));
				}

				if (activity.downloadProgress != null) {
					activity.downloadProgress.setVisibility(View.GONE);
				}

                activity.updateMenuItems();

				// A missing AUTOPLAY extra counts as false, so a plain download ends with
				// DOWNLOADED status instead of playback.
				boolean autoplay = intent.getBooleanExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY",
						false);

				if (autoplay) {
					// Start playing downloaded track.
					Intent playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null,
							activity.getApplicationContext(), AudioService.class);
					activity.showStatus(CacheStatus.PLAYING);

					if (activity.cacheService != null && activity.playlist != null) {
						// The value from getPosition chooses the call: -1, which is also used when
						// no audio service is bound, falls back to setStatus without an index, and
						// any other value goes to setStatusAt.
						int index = activity.audioService != null ?
								activity.audioService.getPosition() : -1;

						if (index != -1) {
							activity.cacheService.setStatusAt(fromURI, index, CacheStatus.PLAYING);
						} else {
							activity.cacheService.setStatus(fromURI, CacheStatus.PLAYING);
						}
					}

					// The track comes from the activity's trackIndex, not the value above.
					// PLAYER_TYPE 2 is the type the audio receiver requires before it updates this
					// screen.
					playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", activity.trackIndex);
					playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);

					activity.startAudioService(playIntent);
				} else {
					activity.showStatus(CacheStatus.DOWNLOADED);

					if (activity.cacheService != null && activity.playlist != null) {
						int index = activity.audioService != null ?
								activity.audioService.getPosition() : -1;

						if (index != -1) {
							activity.cacheService.setStatusAt(fromURI, index,
									CacheStatus.DOWNLOADED);
						} else {
							activity.cacheService.setStatus(fromURI, CacheStatus.DOWNLOADED);
						}
					}
				}
			}
		} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED".equals(action)) {
			String fromURI = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");

			if (fromURI != null && fromURI.length() > 0 && fromURI.equals(
					activity.getCurrentFileUrl())) {
				activity.showStatusMessage(context.getString(R.string.status_deleted));

				if (activity.handler != null) {
					// The runnable is posted to run 4500 ms later; without a handler nothing is
					// scheduled and the deleted message stays.
					activity.handler.postDelayed(new Podcast17376_ClearStatusRunnable(this), 4500L);
				}

				Toast.makeText(activity, context.getString(R.string.downloaded_file_deleted),
						Toast.LENGTH_LONG).show();
			}
		} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED".equals(action)) {
			String fromURI = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");

			if (fromURI != null && fromURI.length() > 0 && fromURI.equals(
					activity.getCurrentFileUrl())) {
				activity.showStatus(CacheStatus.CANCELLED);
				activity.updateMenuItems();
			}
		} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR".equals(action)) {
			String fromURI = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");

			if (fromURI != null && fromURI.length() > 0 && fromURI.equals(
					activity.getCurrentFileUrl())) {
				String message = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");

				// A non-empty message is shown through the error_message string; otherwise the
				// generic ERROR label is used.
				if (message != null && message.length() > 0) {
					activity.showStatusMessage(context.getString(R.string.error_message,
							message));
				} else {
					activity.showStatus(CacheStatus.ERROR);
				}

                activity.updateMenuItems();
			}
		} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");

			// This action names the file in the FILE extra, not FROM_URI.
			if (filename != null) {
				if (filename.length() > 0 && filename.equals(activity.getCurrentFileUrl())) {
					String statusName = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATUS");

					if (statusName != null) {
                        // valueOf throws IllegalArgumentException for a name CacheStatus lacks, so
                        // STATUS must carry an exact constant name.
                        CacheStatus status = CacheStatus.valueOf(statusName);

						activity.showStatus(status);

						activity.updateMenuItems();
					}
				}
			}
		}
	}
}
