/*
 * Relays broadcasts from the audio cache service to the podcast list activity, which registers
 * this receiver in onStart and unregisters it in onStop. Each action string is compared in turn
 * and handled through the activity's package-private fields. A status change redraws the list, and
 * a finished or already-cached download can start playback of that track. Deleting a track that is
 * in the playlist shows a toast, reloading this list's cache file restarts the cache refresh task,
 * and an error shows its message.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast17367$AudioCacheServiceReceiver extends BroadcastReceiver
{

    public Podcast17367$AudioCacheServiceReceiver(Podcast17367 podcast17367)
    {
        super();
        activity = podcast17367;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Podcast17367 podcast17367 = activity;
        String s = intent.getAction();
        // A cache status changed, so the adapter is only told to redraw and each row reads its new
        // status when it is bound again. The adapter stays null until the activity's
        // bindListAdapter has run, so early broadcasts do nothing.
        if("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE".equals(s))
        {
            BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        } else
        if("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED".equals(s) || "com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(s))
        {
            String s1 = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            // Without a source URI the download cannot be matched to a playlist row, so nothing is
            // played.
            if(s1 != null && s1.length() > 0)
            {
                int i;
                // The row of the downloaded track in the current playlist, or -1 when there is no
                // playlist or the URI is not in it; playback starts only for a found row whose
                // intent carries AUTOPLAY true.
                if(activity.playlist != null)
                    i = activity.playlist.indexOfUri(s1);
                else
                    i = -1;
                if(i != -1 && intent.getBooleanExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false))
                {
                    // When the service is already bound, it first gets the activity's playlist, so
                    // the TRACK_INDEX sent below points into that playlist's order.
                    if(activity.audioService != null)
                    {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.updatePlaylist();
                        activity.audioService.setUserInitiated(true);
                    }
                    Intent intent1 = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, activity, AudioService.class);
                    intent1.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", i);
                    // Player type 2 is the same value that startAudioService and the play button
                    // send.
                    intent1.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                    activity.startService(intent1);
                    // Binds to the playback service if it is neither bound nor binding, so the
                    // activity later gets its instance through the service connection.
                    activity.startAudioService();
                }
            }
        } else
        if("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED".equals(s))
        {
            String s2 = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            // Only deletions of tracks in this activity's playlist are reported; deleted files for
            // any other URI pass silently.
            if(s2 != null && s2.length() > 0 && activity.playlist != null && activity.playlist.indexOfUri(s2) != -1)
                Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
        } else
        if("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED".equals(s))
        {
            String s3 = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
            // Only a reload of this list's own cache file is acted on; every other file name is
            // ignored.
            if(s3 != null && s3.equals("Podcast17367_cache.dat"))
            {
                // A refresh that is still running is cancelled before the field is overwritten,
                // because afterwards onStop could no longer reach it to cancel it.
                if (activity.cacheLoadTask != null) {
                    activity.cacheLoadTask.cancel(true);
                }
                activity.cacheLoadTask = new CacheRefreshTask3(activity);
                if(activity.cacheLoadTask != null)
                    activity.cacheLoadTask.execute(new Void[0]);
                BaseAdapter baseadapter1 = (BaseAdapter)activity.getListAdapter();
                if(baseadapter1 != null)
                    baseadapter1.notifyDataSetChanged();
            }
        } else
        if("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED".equals(s))
            ;
        else
        if("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR".equals(s))
        {
            String s4 = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
            // A missing or empty error text shows no toast.
            if(s4 != null && s4.length() > 0)
                Toast.makeText(activity, s4, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Activity whose fields this receiver reads and writes; set once in the constructor.
     */
    final Podcast17367 activity;
}
