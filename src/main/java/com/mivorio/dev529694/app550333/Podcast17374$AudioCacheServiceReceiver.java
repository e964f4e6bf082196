/*
 * Reacts to the cache service's broadcasts for the owning list activity. Status changes redraw the
 * list. A finished or already-cached download starts playback when the sender asked for autoplay.
 * Deletions of tracks in the current playlist and error messages become toasts, and a load of the
 * activity's own cache file reloads the cached items. It reads and writes the activity's
 * package-private playlist and service fields directly; the activity registers it in onStart and
 * unregisters it in onStop.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast17374$AudioCacheServiceReceiver extends BroadcastReceiver {

    /**
     * Activity whose list, playlist and services each broadcast acts on; fixed when the receiver
     * is built.
     */
    final Podcast17374 activity;

    public Podcast17374$AudioCacheServiceReceiver(Podcast17374 act) {
        activity = act;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        Podcast17374 act = this.activity;
        Podcast17374.explicitPlay();
        String action = intent.getAction();
        if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // The list adapter is treated as a BaseAdapter; a null adapter, before the list is
            // built, is skipped.
            BaseAdapter adapter = (BaseAdapter)act.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                "com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (uri != null && uri.length() > 0) {
                // pos stays -1 without a playlist, and the same -1 from indexOfUri counts as not
                // found, so only tracks of this activity's playlist can autoplay.
                int pos = -1;
                Playlist playlist = act.playlist;
                if (playlist != null) {
                    pos = playlist.indexOfUri(uri);
                }
                // Playback starts only when the sender set AUTOPLAY; a download requested with
                // AUTOPLAY false, as the plain Download menu item does, leaves the track idle.
                if (pos != -1 && intent.getBooleanExtra(
                        "com.mivorio.dev529694.app550333.extra.AUTOPLAY", false)) {
                    // Start playback
                    AudioService service = act.audioService;
                    // The service gets this playlist first, so the TRACK_INDEX below refers to
                    // this playlist's positions; skipped while the service is not bound.
                    if (service != null) {
                        service.setPlaylist(act.playlist);
                        service.updatePlaylist();
                        service.setUserInitiated(Podcast17374.explicitPlay());
                    }
                    final String actionName =
                        "com.mivorio.dev529694.app550333.audio.action.PLAY";
                    // Sent as a started-service command so it reaches the service even before
                    // binding finishes; startAudioService then binds only if no bind is done or
                    // pending.
                    Intent playIntent = new Intent(actionName,
                            null, act, AudioService.class);
                    playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", pos);
                    playIntent.putExtra(
                        "com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                    act.startService(playIntent);
                    act.startAudioService();
                }
            }
        } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            // Only deletions of URIs in the current playlist produce a toast; other deletions stay
            // silent.
            if (uri != null && uri.length() > 0 && act.playlist != null
                    && act.playlist.indexOfUri(uri) != -1) {
                Toast.makeText(act, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
            }
        } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED".equals(action)) {
            String filename =
                intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
            // Only the load of this activity's own cache file triggers a reload. startCacheLoad
            // cancels any running load task before starting a new one.
            if (filename != null && filename.equals("Podcast17374_cache.dat")) {
                // Show cached items
                Podcast17374.startCacheLoad(act);
                BaseAdapter adapter = (BaseAdapter)act.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED".equals(action)) {
            // Nothing to do
        } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR".equals(action)) {
            String message =
                    intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
            // Missing or empty messages are dropped instead of showing a blank toast.
            if (message != null && message.length() > 0) {
                Toast.makeText(act, message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
