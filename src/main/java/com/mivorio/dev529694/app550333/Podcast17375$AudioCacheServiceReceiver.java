/*
 * Reacts to AudioCacheService broadcasts for the Podcast17375 activity it is built with, and reads
 * and changes that activity's fields directly. A status change redraws the list, and a reloaded
 * cache file restarts the activity's cache load. Deletions and errors show up as toasts. A
 * finished or already-cached download can start playback of that track. The activity registers
 * this receiver in onStart and unregisters it in onStop, so it only acts while the activity is
 * started.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast17375$AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * Activity whose list adapter, playlist and services every branch reads; set once by the
     * constructor.
     */
    final Podcast17375 podcast;

    public Podcast17375$AudioCacheServiceReceiver(final Podcast17375 podcast) {
        super();
        this.podcast = podcast;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // STATUS_CHANGE only redraws the rows. getListAdapter stays null until refreshList first
        // sets an adapter, hence the check.
        if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            final BaseAdapter baseAdapter = (BaseAdapter)this.podcast.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
        else if (!"com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED".equals(action) && !"com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            // Reached for every action except STATUS_CHANGE, DOWNLOADED and ALREADY_IN_CACHE;
            // those last two go to the final else branch.
            if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED".equals(action)) {
                final String stringExtra = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
                // The toast appears only when the deleted URI belongs to this activity's playlist;
                // deletions of other files pass silently.
                if (stringExtra != null && stringExtra.length() > 0 && this.podcast.playlist != null && this.podcast.playlist.indexOfUri(stringExtra) != -1) {
                    Toast.makeText(this.podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            }
            else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED".equals(action)) {
                final String stringExtra2 = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
                // Only the cache file named here triggers a reload; a LOADED broadcast for any
                // other file name is ignored.
                if (stringExtra2 != null && stringExtra2.equals("Podcast17375_cache.dat")) {
                    this.podcast.startCacheLoad();
                    final BaseAdapter baseAdapter2 = (BaseAdapter)this.podcast.getListAdapter();
                    if (baseAdapter2 != null) {
                        baseAdapter2.notifyDataSetChanged();
                    }
                }
            }
            else if (!"com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED".equals(action) && "com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR".equals(action)) {
                final String stringExtra3 = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
                if (stringExtra3 != null && stringExtra3.length() > 0) {
                    Toast.makeText(this.podcast, stringExtra3, Toast.LENGTH_LONG).show();
                }
            }
        }
        else {
            // DOWNLOADED and ALREADY_IN_CACHE both land here, so a request for a file that is
            // already cached can autoplay just like a fresh download.
            final String stringExtra4 = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (stringExtra4 != null && stringExtra4.length() > 0) {
                final int n = (this.podcast.playlist != null) ? this.podcast.playlist.indexOfUri(stringExtra4) : -1;
                // Playback starts only when the URI is in the current playlist and the sender set
                // AUTOPLAY. The context menu's download-and-play fallback sets it true and
                // download-only sets it false. For example, a URI found at playlist index 3 sends
                // PLAY with TRACK_INDEX 3.
                if (n != -1 && intent.getBooleanExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false)) {
                    // When the service is already bound, it gets the current playlist before the
                    // PLAY intent arrives, so the index refers to this list.
                    if (this.podcast.audioService != null) {
                        this.podcast.audioService.setPlaylist(this.podcast.playlist);
                        this.podcast.audioService.updatePlaylist();
                        this.podcast.audioService.setUserInitiated(true);
                    }
                    final Intent intent2 = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, this.podcast, AudioService.class);
                    intent2.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", n);
                    intent2.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                    this.podcast.startService(intent2);
                    // Binds only if no bind is done or in flight; startService above has already
                    // started the service either way.
                    this.podcast.startAudioService();
                }
            }
        }
    }
}
