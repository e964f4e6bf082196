/*
 * Keeps the podcast list activity in step with the audio cache service. Status changes redraw the
 * rows, and a track that has just been cached starts playing when its download asked for autoplay.
 * Deletions and errors are shown as toasts, and the activity's cache load task is restarted once
 * the cache file has loaded. It works only on the activity it was built with, which registers it
 * in onStart and unregisters it in onStop, so broadcasts are handled only while that activity is
 * started.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast17373$AudioCacheServiceReceiver extends BroadcastReceiver
{
	final Podcast17373 activity;

	public Podcast17373$AudioCacheServiceReceiver(Podcast17373 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Status changes carry no item, so the whole list is redrawn and each row picks up its
		// current cache state.
		if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE".equals(action))
		{
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
		else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action) ||
				"com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
			// The URI is mapped back to a position in the activity's playlist; a URI that is not
			// in this playlist gives -1 and is ignored, so downloads for other playlists never
			// start playback here.
			if (fromUri != null && fromUri.length() > 0)
			{
				int index = -1;
				if (activity.playlist != null)
				{
					index = activity.playlist.indexOfUri(fromUri);
				}
				if (index != -1)
				{
					// The DOWNLOAD intents built by the activity's download menu entries carry
					// AUTOPLAY false for a plain download and true for download-and-play, so only
					// the latter reaches the play request below.
					boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
					if (autoPlay)
					{
						// A bound service is given this playlist first, so the TRACK_INDEX in the
						// play intent refers to it; startAudioService then binds the service if no
						// binding exists or is pending.
						if (activity.audioService != null)
						{
							activity.audioService.setPlaylist(activity.playlist);
							activity.audioService.updatePlaylist();
							activity.audioService.setUserInitiated(true);
						}

						Intent playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, activity, AudioService.class);
						playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", index);
						playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
						activity.startService(playIntent);
						activity.startAudioService();
					}
				}
			}
		}
		else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0)
			{
				int index = -1;
				if (activity.playlist != null)
				{
					index = activity.playlist.indexOfUri(fromUri);
				}
				if (index != -1)
				{
					Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
				}
			}
		}
		else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED".equals(action))
		{
			String extra = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
			// Only the cache file named here restarts the load task, and the previous task is
			// cancelled first so two loads do not run side by side.
			if (extra != null && extra.equals("Podcast17373_cache.dat"))
			{
				if (activity.cacheLoadTask != null) {
					activity.cacheLoadTask.cancel(true);
				}
				activity.cacheLoadTask = new Podcast17373_CacheLoadTask(activity);
				if (activity.cacheLoadTask != null)
				{
					activity.cacheLoadTask.execute();
				}
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
		else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED".equals(action))
		{
		}
		else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR".equals(action))
		{
			String text = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
			if (text != null && text.length() > 0)
			{
				Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
			}
		}
	}
}
