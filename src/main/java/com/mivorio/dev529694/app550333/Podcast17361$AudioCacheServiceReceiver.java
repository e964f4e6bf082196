/*
 * Reacts to the cache service's broadcasts for the list activity, reading and writing the
 * activity's package-level fields directly. Status changes and cache reloads redraw the list. A
 * finished or already-cached download of a track in the current playlist starts playback when the
 * broadcast asked for autoplay. Deletions and errors appear as toasts. Each branch matches one
 * action string, so a broadcast whose action matches none of them changes nothing.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast17361$AudioCacheServiceReceiver extends BroadcastReceiver {

		/**
		 * The owning activity, held strongly; onStop unregisters this receiver and drops the
		 * activity's reference to it.
		 */
		final Podcast17361 activity;

		public Podcast17361$AudioCacheServiceReceiver(Podcast17361 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					"com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				
				String uri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
				if (uri != null && uri.length() > 0) {
					
					// The index stays -1 when there is no playlist or the URI is not in it, and
					// then nothing is played.
					int index = -1;
					if (activity.playlist != null) {
						index = activity.playlist.indexOfUri(uri);
					}
					
					if (index != -1) {
						
						boolean autoplay = intent.getBooleanExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);

						if (autoplay) {
							if (activity.audioService != null) {
								// The bound service gets this activity's playlist first, so the
								// TRACK_INDEX sent below refers to the same list.
								activity.audioService.setPlaylist(activity.playlist);
								activity.audioService.updatePlaylist();
								activity.audioService.setUserInitiated(true);
							}
							
							// The PLAY intent is sent whether or not the service is bound;
							// startAudioService then binds only if no bind is done or pending.
							Intent startAudioService = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, activity, AudioService.class);
							startAudioService.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", index);
							startAudioService.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
							activity.startService(startAudioService);
							
							activity.startAudioService();
						}
					}
				}
			} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
				if (uri != null && uri.length() > 0) {
					if (activity.playlist != null) {
						int index = activity.playlist.indexOfUri(uri);
						if (index != -1) {
							Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
						}
					}
				}
			} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED".equals(action)) {
				String fromFilename = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
				// Only a reload of this activity's own cache file restarts the load task, and any
				// older task is cancelled before its replacement starts.
				if (fromFilename != null && fromFilename.equals("Podcast17361_cache.dat")) {
					if (activity.cacheLoadTask != null) {
						activity.cacheLoadTask.cancel(true);
					}
					activity.cacheLoadTask = new Podcast17361_CacheLoadTask4(activity);
					if (activity.cacheLoadTask != null)
						activity.cacheLoadTask.execute();
					BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR".equals(action)) {
				String error = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
				// Null or empty messages are dropped rather than shown as a blank toast.
				if (error != null && error.length() > 0) {
					Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
