/*
 * Turns cache service broadcasts into work on the Podcast17359 activity: list redraws on status
 * changes, autoplay of a finished download, and toasts for deletions and errors. Each branch reads
 * the activity's playlist, audioService and list adapter at the moment the broadcast arrives, and
 * checks each one for null before use, because binding and loading may not have finished yet.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Relays cache service broadcasts to the activity. Registered in onStart and unregistered in
 * onStop.
 */
public class Podcast17359$AudioCacheServiceReceiver extends BroadcastReceiver
{
	/**
	 * Back-reference to the owning activity; its fields are read fresh on every broadcast.
	 */
	final Podcast17359 podcast;
	
	public Podcast17359$AudioCacheServiceReceiver(Podcast17359 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// The cast needs the adapter to be a BaseAdapter; before the list is first filled it
			// is null and nothing is redrawn.
			BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String fromUrl = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
			if (fromUrl != null && fromUrl.length() > 0) {
				// -1 means the uri is not in this playlist; it also stays -1 while no playlist is
				// loaded, which blocks autoplay.
				int index = -1;
				if (podcast.playlist != null) {
					index = podcast.playlist.indexOfUri(fromUrl);	
				}
				// Autoplay happens only when the uri is in this playlist and AUTOPLAY was set.
				// Playback is requested by index.
				if (index != -1 && intent.getBooleanExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false)) {
					if (podcast.audioService != null) {
						// The service gets this playlist before the PLAY intent, so TRACK_INDEX
						// refers to the same list; with no bound service only the intent is sent.
						podcast.audioService.setPlaylist(podcast.playlist);
						podcast.audioService.updatePlaylist();
						podcast.audioService.setUserInitiated(true);
					}
					Intent audioIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, podcast, AudioService.class);
					audioIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", index);
					// Player type 2 is the same value startAudioService sends when binding.
					audioIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
					podcast.startService(audioIntent);
					// Binding afterwards gives the activity a service reference if it had none.
					podcast.startAudioService();
				}
			}
		} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED".equals(action)) {
			String fromUrl = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
			if (fromUrl != null && fromUrl.length() > 0) {
				if (podcast.playlist != null && podcast.playlist.indexOfUri(fromUrl) != -1) {
					// Deleting a track from another playlist shows no toast.
					Toast.makeText(podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
				}
			}
		} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
			// Only this podcast's cache file triggers a refresh.
			if (filename != null && filename.equals("Podcast17359_cache.dat")) {
				podcast.startCacheRefresh();
				BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED".equals(action)) {
		} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR".equals(action)) {
			String errorMessage = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
			if (errorMessage != null && errorMessage.length() > 0) {
				// A missing or empty message is dropped without a toast.
				Toast.makeText(podcast, errorMessage, Toast.LENGTH_LONG).show();
			}
		}
	}
}
