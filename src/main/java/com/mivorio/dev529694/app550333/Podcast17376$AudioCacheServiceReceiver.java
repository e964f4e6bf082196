/*
 * Passes audio-cache broadcasts on to the owning Podcast17376 activity. onReceive branches on the
 * intent action. A status change redraws the list. A finished or already-cached download can start
 * playback through AudioService when AUTOPLAY is set. A deletion shows a toast for tracks in this
 * playlist. A reload of the cache file restarts the activity's cache load task. The receiver keeps
 * only the activity reference and reads its playlist, audioService and list adapter fields
 * directly, each of which may be null.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast17376$AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * Activity whose fields this receiver reads and updates, set once in the constructor.
     */
    final Podcast17376 activity;

    public Podcast17376$AudioCacheServiceReceiver(Podcast17376 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // notifyDataSetChanged makes the list rebind its rows so they show the new status;
            // getListAdapter stays null until updateListAdapter first sets one.
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                "com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            // The download is matched to a track by its URL. A missing or empty extra, a missing
            // playlist, or a URL not in the playlist (index -1) ends handling with no playback.
            String fileUrl = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (fileUrl != null && fileUrl.length() > 0) {
                int index = -1;
                if (activity.playlist != null) {
                    index = activity.playlist.indexOfUri(fileUrl);
                }

                if (index != -1) {
                    // Start playback if the download was requested with autoplay
                    boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
                    if (autoPlay) {
                        // The service is handed this activity's playlist first, so that
                        // TRACK_INDEX refers to the same list the index was found in. With no
                        // bound service only the PLAY intent is sent.
                        if (activity.audioService != null) {
                            activity.audioService.setPlaylist(activity.playlist);
                            activity.audioService.updatePlaylist();
                            activity.audioService.setUserInitiated(true);
                        }

                        // startService delivers PLAY whether or not the activity is bound.
                        // bindAudioService then binds only if it is neither bound nor already
                        // binding.
                        Intent play = new Intent(
                                "com.mivorio.dev529694.app550333.audio.action.PLAY",
                                null,
                                activity,
                                AudioService.class
                        );
                        play.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", index);
                        play.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                        activity.startService(play);
                        activity.bindAudioService();
                    }
                }
            }
        } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED".equals(action)) {
            // The toast appears only when the deleted URL belongs to the playlist this screen
            // shows.
            String uri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (uri != null && uri.length() > 0) {
                if (activity.playlist != null) {
                    if (activity.playlist.indexOfUri(uri) != -1) {
                        Toast.makeText(
                                activity,
                                R.string.downloaded_file_deleted,
                                Toast.LENGTH_LONG
                        ).show();
                    }
                }
            }
        } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
            // Only a LOADED broadcast for the file Podcast17376_cache.dat starts a reload.
            // startCacheLoad cancels a running load task before starting its replacement, and then
            // the list is redrawn.
            if (fileName != null && fileName.equals("Podcast17376_cache.dat")) {
                Podcast17376.startCacheLoad(activity);
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (!"com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED".equals(action) &&
                "com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR".equals(action)) {
            // This branch runs only for ERROR. A CANCELLED action matches no branch and is
            // ignored. An ERROR_MESSAGE that is missing or empty shows no toast.
            String message = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
            if (message != null && message.length() > 0) {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
