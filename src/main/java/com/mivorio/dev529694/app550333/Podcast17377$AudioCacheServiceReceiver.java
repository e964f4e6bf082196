/*
 * Reacts to the cache service's broadcasts for the list activity it is built with, reading and
 * writing that activity's package-visible fields directly. A status change redraws the list rows.
 * A finished or already cached download whose URI is in the current playlist starts playback of
 * that track, but only when the autoplay extra is set. A deleted file that belongs to the playlist
 * shows a notice, a reload of the activity's cache data file restarts its cache load task, and
 * error messages appear as a toast.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast17377$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity's onStart registers this receiver and its onStop unregisters it, so callbacks
	 * arrive only while the activity is started.
	 */
	final Podcast17377 activity;

	public Podcast17377$AudioCacheServiceReceiver(Podcast17377 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// The adapter is null until updateList first runs, so the redraw is skipped then.
			BaseAdapter listAdapter = (BaseAdapter)
				activity.getListAdapter();
			if (listAdapter != null) listAdapter.notifyDataSetChanged();
		} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					"com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			final String fullyQualifiedName = intent.getStringExtra(
				"com.mivorio.dev529694.app550333.extra.FROM_URI");
			if (fullyQualifiedName != null && fullyQualifiedName.length() > 0) {
				int locationInPlaylist = -1;
				if (activity.playlist != null) {
					locationInPlaylist = activity.playlist.indexOfUri(fullyQualifiedName);
				}
				// A matching URI starts playback only when the sender set AUTOPLAY; the extra
				// defaults to false, so a plain download does not play on its own.
				if (locationInPlaylist != -1 &&
						intent.getBooleanExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false)) {
					// A bound player is given the activity's playlist first, so the TRACK_INDEX
					// sent below refers to that list; when unbound, the start intent still goes
					// out and bindPlayer connects afterwards.
					if (activity.audioService != null) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.updatePlaylist();
						activity.audioService.setUserInitiated(true);
					}
					final Intent playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null,
						activity, AudioService.class);
					playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", locationInPlaylist);
					playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
					activity.startService(playIntent);
					activity.bindPlayer();
				}
			}
		} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED".equals(action)) {
			final String fullyQualifiedName = intent.getStringExtra(
				"com.mivorio.dev529694.app550333.extra.FROM_URI");
			if (fullyQualifiedName != null && fullyQualifiedName.length() > 0) {
				int locationInPlaylist = -1;
				if (activity.playlist != null) {
					locationInPlaylist = activity.playlist.indexOfUri(fullyQualifiedName);
				}
				// Deletions of URIs outside the current playlist are silent.
				if (locationInPlaylist != -1) {
					final Toast toast = Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG);
					toast.show();
				}
			}
		} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED".equals(action)) {
			final String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
			// Only a reload of this activity's own cache data file matters; loads of other files
			// are ignored.
			if (filename != null && filename.equals("Podcast17377_cache.dat")) {
				// The old task is cancelled before its field is replaced, because the field is the
				// only handle to it and onStop cancels through it.
				if (activity.cacheLoadTask != null)
					activity.cacheLoadTask.cancel(true);
				activity.cacheLoadTask = new Podcast17377_CacheLoadTask(activity);
				if (activity.cacheLoadTask != null)
					activity.cacheLoadTask.execute();
				BaseAdapter listAdapter = (BaseAdapter)
					activity.getListAdapter();
				if (listAdapter != null) listAdapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED".equals(action)) {
		} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR".equals(action)) {
			final String msg = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
			// Null or empty messages are dropped rather than shown as an empty toast.
			if (msg != null && msg.length() > 0) {
				final Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_LONG);
				toast.show();
			}
		}
	}
}
