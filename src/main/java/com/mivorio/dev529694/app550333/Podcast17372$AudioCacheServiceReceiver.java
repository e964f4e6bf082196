/*
 * Reacts to audio-cache broadcasts for the Podcast17372 activity, which registers this receiver in
 * onStart and unregisters it in onStop. Status and cache-load events make the list adapter redraw
 * its rows. A finished or already-cached download that asked for AUTOPLAY hands the activity's
 * playlist to the bound audio service and starts that track. Deletions of this playlist's tracks
 * and cache errors appear as toasts. It reads and writes the activity's package-visible fields
 * (playlist, audioService, cacheTask) directly, so it relies on the activity staying alive while
 * registered.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast17372$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	/**
	 * Owning activity whose fields each branch reads and updates; set once in the constructor.
	 */
	final Podcast17372 activity;

	public Podcast17372$AudioCacheServiceReceiver(Podcast17372 podcast17372)
    {
        super();
        activity = podcast17372;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE".equals(action))
        {
            // STATUS_CHANGE carries no extras used here; notifying the adapter is enough to make
            // the list redraw its rows with current cache state.
            BaseAdapter rowAdapter = (BaseAdapter)activity.getListAdapter();
            if(rowAdapter != null)
                rowAdapter.notifyDataSetChanged();
        } else
        if("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
        {
            // DOWNLOADED and ALREADY_IN_CACHE both name the track by its source URI; a missing or
            // empty URI ends handling.
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0)
            {
                int trackIndex;
                // -1 stands for both "no playlist" and "URI not in this playlist", and either one
                // suppresses autoplay.
                if(activity.playlist != null)
                    trackIndex = activity.playlist.indexOfUri(fromUri);
                else
                    trackIndex = -1;
                // Autoplay happens only when the download request asked for it; context-menu group
                // 11 sends AUTOPLAY true, group 12 sends false.
                if(trackIndex != -1 && intent.getBooleanExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false))
                {
                    // When already bound, the service first gets this playlist so TRACK_INDEX
                    // refers to the same list; when unbound, the PLAY intent still starts the
                    // service and bindAudioService attaches afterwards.
                    if(activity.audioService != null)
                    {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.updatePlaylist();
                        activity.audioService.setUserInitiated(true);
                    }
                    Intent playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, activity, AudioService.class);
                    playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", trackIndex);
                    // Same PLAYER_TYPE value that the activity's play button and bindAudioService
                    // send.
                    playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                    activity.startService(playIntent);
                    // bindAudioService returns without binding when a bind is connected or already
                    // pending, so it can be called after every autoplay.
                    activity.bindAudioService();
                }
            }
        } else
        if("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED".equals(action))
        {
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0)
            {
                // Only deletions of tracks in this activity's playlist produce a toast; other URIs
                // are ignored.
                if(activity.playlist != null && activity.playlist.indexOfUri(fromUri) != -1)
                    Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
            }
        } else
        if("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED".equals(action))
        {
            String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
            // LOADED broadcasts naming any other cache filename are ignored.
            if(filename != null && filename.equals("Podcast17372_cache.dat"))
            {
                // A running refresh task is cancelled before the new one replaces it in the shared
                // cacheTask field, which onStop also cancels.
                if (activity.cacheTask != null) {
                    activity.cacheTask.cancel(true);
                }
                activity.cacheTask = new Podcast17372_CacheRefreshTask(activity);
                if(activity.cacheTask != null)
                    activity.cacheTask.execute(new Void[0]);
                BaseAdapter rowAdapter = (BaseAdapter)activity.getListAdapter();
                if(rowAdapter != null)
                    rowAdapter.notifyDataSetChanged();
            }
        } else
        if(!"com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED".equals(action)
                && "com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR".equals(action))
        {
            // The toast shows the service's own message text; a null or empty message shows
            // nothing.
            String message = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
            if(message != null && message.length() > 0)
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }
}
