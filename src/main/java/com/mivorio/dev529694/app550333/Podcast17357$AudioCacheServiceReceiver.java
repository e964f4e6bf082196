/*
 * Handles broadcasts from the audio cache service for the owning Podcast17357 activity, reading
 * and writing that activity's package-private fields directly. Each broadcast's action is matched
 * against fixed strings. Cache status changes and a loaded cache file redraw the list. A finished
 * or already-cached download of a track in this playlist can start playback through AudioService.
 * Deleting such a track shows a toast, and a cache error shows its message. The activity registers
 * this receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast17357$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose list adapter, playlist, services and cache-load task this receiver reads or
     * replaces; it is set once in the constructor.
     */
    final Podcast17357 activity;

    public Podcast17357$AudioCacheServiceReceiver(Podcast17357 podcast17357) {
        this.activity = podcast17357;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        BaseAdapter baseAdapter;
        if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // A null adapter means the list has not been built yet, so there is nothing to redraw
            // and the broadcast is ignored.
            baseAdapter = (BaseAdapter) this.activity.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            // The source URI locates the track in the activity's playlist; a null or empty URI, a
            // missing playlist or a URI not in the playlist all leave the index at -1 and nothing
            // happens.
            action = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (action != null && action.length() > 0) {
                int i = -1;
                if (this.activity.playlist != null) {
                    i = this.activity.playlist.indexOfUri(action);
                }
                if (i != -1) {
                    // Only downloads requested with AUTOPLAY start playback. Download-and-play in
                    // the context menu sends true and plain download sends false. A bound service
                    // is first handed this playlist, so the TRACK_INDEX in the PLAY intent indexes
                    // the same list the service holds.
                    if (intent.getBooleanExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false)) {
                        if (this.activity.audioService != null) {
                            this.activity.audioService.setPlaylist(this.activity.playlist);
                            this.activity.audioService.updatePlaylist();
                            this.activity.audioService.setUserInitiated(true);
                        }
                        Intent startActionPlay = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, this.activity, AudioService.class);
                        startActionPlay.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", i);
                        startActionPlay.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                        this.activity.startService(startActionPlay);
                        // Binds to the audio service unless a bind is done or in flight, so the
                        // activity receives the service reference for its later controls.
                        this.activity.startAudioService();
                    }
                }
            }
        } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED".equals(action)) {
            action = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (action != null && action.length() > 0) {
                int i2 = -1;
                if (this.activity.playlist != null) {
                    i2 = this.activity.playlist.indexOfUri(action);
                }
                if (i2 != -1) {
                    // The toast appears only for a file belonging to this activity's playlist;
                    // deletions of other tracks are silent.
                    Toast.makeText(this.activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED".equals(action)) {
            action = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
            // Only the cache file named for this activity triggers a reload; LOADED broadcasts for
            // any other file name, or with no name, are ignored.
            if (action != null && action.equals("Podcast17357_cache.dat")) {
                if (this.activity.trackInfoTask != null) {
                    // An earlier task is cancelled before the field is overwritten, because its
                    // reference would otherwise be lost and it could not be cancelled in onStop.
                    this.activity.trackInfoTask.cancel(true);
                }
                this.activity.trackInfoTask = new Podcast17357_CacheLoadTask(this.activity);
                if (this.activity.trackInfoTask != null) {
                    this.activity.trackInfoTask.execute(new Void[0]);
                }
                baseAdapter = (BaseAdapter) this.activity.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
        } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED".equals(action)) {
        } else {
            if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR".equals(action)) {
                // A null or empty message is dropped rather than shown as a blank toast.
                action = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
                if (action != null && action.length() > 0) {
                    Toast.makeText(this.activity, action, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
