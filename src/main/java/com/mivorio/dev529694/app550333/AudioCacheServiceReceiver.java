/*
 * Turns broadcasts from the audio cache service into updates on the list activity it was built
 * with. STATUS_CHANGE redraws the list rows. DOWNLOADED and ALREADY_IN_CACHE can start playback of
 * the matching playlist track. DELETED, LOADED and ERROR show a toast or reload cached state,
 * while CANCELLED and any other action do nothing. Each branch reads the activity's playlist,
 * adapter and service fields as they stand when the broadcast arrives, and null-checks those it
 * depends on.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity whose list, playlist and services every branch reads and drives; it is set once
     * in the constructor and never replaced.
     */
    final Podcast17358 activity;
    
    public AudioCacheServiceReceiver(final Podcast17358 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // The adapter is cast to BaseAdapter only to call notifyDataSetChanged, which makes
            // the rows redraw with the new download status; it stays null until the activity has
            // bound a playlist.
            final BaseAdapter baseAdapter = (BaseAdapter)this.activity.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
        else if (!"com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED".equals(action) && !"com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED".equals(action)) {
                final String stringExtra = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
                // The toast appears only when the deleted URI belongs to the current playlist. A
                // delete for a track from another list, or one that arrives before any playlist
                // exists, is ignored.
                if (stringExtra != null && stringExtra.length() > 0 && this.activity.playlist != null && this.activity.playlist.indexOfUri(stringExtra) != -1) {
                    Toast.makeText(this.activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            }
            else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED".equals(action)) {
                final String stringExtra2 = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
                // Only the cache file named for this activity triggers the reload and redraw, so
                // LOADED broadcasts for other cache files leave this list untouched.
                if (stringExtra2 != null && stringExtra2.equals("Podcast17358_cache.dat")) {
                    this.activity.startCacheLoad();
                    final BaseAdapter baseAdapter2 = (BaseAdapter)this.activity.getListAdapter();
                    if (baseAdapter2 != null) {
                        baseAdapter2.notifyDataSetChanged();
                    }
                }
            }
            else if (!"com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED".equals(action)) {
                if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR".equals(action)) {
                    final String stringExtra3 = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
                    // A missing or empty message produces no toast.
                    if (stringExtra3 != null && stringExtra3.length() > 0) {
                        Toast.makeText(this.activity, stringExtra3, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        else {
            final String stringExtra4 = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (stringExtra4 != null && stringExtra4.length() > 0) {
                int index;
                if (this.activity.playlist != null) {
                    index = this.activity.playlist.indexOfUri(stringExtra4);
                }
                else {
                    index = -1;
                }
                // Playback starts only when the broadcast carries AUTOPLAY true and the URI maps
                // to a track in the current playlist. An index of -1 means either no playlist or
                // no matching track.
                if (index != -1 && intent.getBooleanExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false)) {
                    // When the service is already connected it is given this playlist first, so
                    // the TRACK_INDEX in the PLAY intent refers to this list. Without a connected
                    // service the intent is still sent, and the bind that follows connects
                    // afterwards.
                    if (this.activity.audioService != null) {
                        this.activity.audioService.setPlaylist(this.activity.playlist);
                        this.activity.audioService.updatePlaylist();
                        this.activity.audioService.setUserInitiated(true);
                    }
                    final Intent intent2 = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, this.activity, AudioService.class);
                    intent2.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", index);
                    intent2.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                    this.activity.startService(intent2);
                    // This is a no-op when the activity is already bound or binding, because
                    // bindAudioService checks both flags.
                    this.activity.bindAudioService();
                }
            }
        }
    }
}
