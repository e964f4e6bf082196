/*
 * Reacts to cache-service broadcasts for the podcast list activity, which registers this receiver
 * in onStart and unregisters it in onStop. A status change redraws the list through its adapter. A
 * finished load of this playlist's cache file does the same and also starts a new cache-load task,
 * stored in the activity's cacheLoader field so that onStop can cancel it. A download that
 * finished, or was already cached, starts playback only if its URI is in the current playlist and
 * the broadcast carried AUTOPLAY true. Deleted playlist tracks and non-empty error messages are
 * reported as long toasts.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast17363$AudioCacheServiceReceiver extends BroadcastReceiver {
    final Podcast17363 activity;

    public Podcast17363$AudioCacheServiceReceiver(Podcast17363 activity1) {
        activity = activity1;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // The adapter exists only after refreshList has run, so a broadcast that arrives
            // earlier skips the redraw instead of failing.
            BaseAdapter baseadapter = (BaseAdapter) activity.getListAdapter();
            if (baseadapter != null) {
                baseadapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (uri != null && uri.length() > 0) {
                // -1 stands for two cases: no playlist yet, or a URI that is not in this playlist.
                // Either way, a download that belongs to some other list never starts playback
                // here.
                int index = -1;
                if (activity.playlist != null) {
                    index = activity.playlist.indexOfUri(uri);
                }
                if (index != -1 && intent.getBooleanExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false)) {
                    // When the service is bound, it is given this playlist first so that the
                    // TRACK_INDEX sent next refers to the same list. When it is not bound, the
                    // play intent is still sent and startAudioService binds afterwards.
                    if (activity.audioService != null) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.updatePlaylist();
                        activity.audioService.setUserInitiated(true);
                    }
                    // Playback is requested by position. For example, a URI found at index 3 sends
                    // TRACK_INDEX 3. startAudioService binds only when no bind is done or pending.
                    Intent playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, activity, AudioService.class);
                    playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", index);
                    playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                    activity.startService(playIntent);
                    activity.startAudioService();
                }
            }
        } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && activity.playlist != null && activity.playlist.indexOfUri(uri) != -1) {
                Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
            }
        } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
            // Only this playlist's cache file starts a Podcast17363_CacheLoadTask2.
            if (filename != null && filename.equals("Podcast17363_cache.dat")) {
                activity.cacheLoader = new Podcast17363_CacheLoadTask2(activity);
                if (activity.cacheLoader != null) {
                    activity.cacheLoader.execute(new Void[0]);
                }
                BaseAdapter baseadapter = (BaseAdapter) activity.getListAdapter();
                if (baseadapter != null) {
                    baseadapter.notifyDataSetChanged();
                }
            }
        } else if (!"com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED".equals(action)
                && "com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR".equals(action)) {
            String message = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
            if (message != null && message.length() > 0) {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
