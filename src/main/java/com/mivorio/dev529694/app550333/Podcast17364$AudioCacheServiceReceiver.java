/*
 * Reacts to audio cache broadcasts for the podcast list activity it is built with, reading that
 * activity's package-visible fields directly. A status change or a finished load of this list's
 * cache file redraws the list. A track that was downloaded or was already cached is played when
 * its source URI is in the current playlist and the broadcast asks for autoplay. A deleted
 * playlist track and a non-empty error message each raise a long toast. The activity registers
 * this receiver in onStart and unregisters it in onStop, so it only runs while the activity is
 * started.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast17364$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	final Podcast17364 activity;

	public Podcast17364$AudioCacheServiceReceiver(Podcast17364 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// The adapter is null until updateListAdapter first runs, and the redraw is skipped
			// then.
			BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				"com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			// Stays -1 when there is no playlist or the URI is not in it, and then nothing is
			// played.
			int position = -1;
			String streamUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
			if (streamUri != null && streamUri.length() > 0) {
				if (activity.playlist != null) {
					position = activity.playlist.indexOfUri(streamUri);
				}
				if (position != -1) {
					boolean autoplay = intent.getBooleanExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
					if (autoplay) {
						// A bound service is first given this playlist, so the track index sent
						// below refers to this list. Without a bound service the play intent still
						// starts the service, and startAudioService then binds it unless a bind
						// already exists or is in flight.
						if (activity.audioService != null) {
							activity.audioService.setPlaylist(activity.playlist);
							activity.audioService.updatePlaylist();
							activity.audioService.setUserInitiated(true);
						}
						Intent playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, activity, AudioService.class); 
						playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", position);
						playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
						activity.startService(playIntent);
						activity.startAudioService();
					}
				}
			}
				
		} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED".equals(action)) {
			String streamUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
			if (streamUri != null && streamUri.length() > 0) {
				int index = -1;
				if (activity.playlist != null) {
					index = activity.playlist.indexOfUri(streamUri);
					if (index != -1) {
						int toastId;
						toastId = R.string.downloaded_file_deleted;
						Toast.makeText(activity, toastId, Toast.LENGTH_LONG).show();
					} 
				}
			}
		} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
			// Only this list's own cache file triggers a reload and redraw; LOADED broadcasts for
			// other files fall through.
			if (filename != null && filename.equals("Podcast17364_cache.dat")) {
				activity.startCacheLoadTask();
			    BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
				if (listAdapter  != null) {
					listAdapter.notifyDataSetChanged();
				}
			}
		} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED".equals(action)) {				
		} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR".equals(action)) {
			String errorMessage = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
			if (errorMessage != null && errorMessage.length() > 0) {	
				Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
			}
		}
	}
}
