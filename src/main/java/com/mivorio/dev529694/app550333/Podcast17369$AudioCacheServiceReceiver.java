package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Handles AudioCacheService broadcasts. It is registered in onStart and unregistered in onStop.
 */
public class Podcast17369$AudioCacheServiceReceiver extends BroadcastReceiver {

    final Podcast17369 podcast;

    public Podcast17369$AudioCacheServiceReceiver(Podcast17369 podcast17369) {
        super();
        this.podcast = podcast17369;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // Download status changed
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            // Get the requested uri
            String requestedUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            // Acts only when the URI is in our playlist and the AUTOPLAY extra is true. The extra
            // defaults to false when missing.
            if (requestedUri != null && requestedUri.length() > 0) {
                // Get the item
                int position = -1;
                if (podcast.playlist != null) {
                    position = podcast.playlist.indexOfUri(requestedUri);
                }

                if (position != -1) {
                    // Start playing immediately if we are supposed to
                    boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
                    if (autoPlay) {
                        // The service is prepared only if bound, but the play intent is sent
                        // anyway. bindPlayer then connects it if needed.
                        if (podcast.audioService != null) {
                            // Tell the player to use our playlist
                            podcast.audioService.setPlaylist(podcast.playlist);

                            // Get the player ready
                            podcast.audioService.updatePlaylist();

                            // Tell it to start this track if not cued up
                            podcast.audioService.setUserInitiated(true);
                        }

                        // Create the intent
                        Intent play = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, podcast,
                            AudioService.class);

                        // Set the track to play
                        play.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", position);
                        play.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);

                        // Start or reuse the player service
                        podcast.startService(play);

                        // Make sure we are connected to the player service
                        podcast.bindPlayer();
                    }
                }
            }
        } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED".equals(action)) {
            // Track was deleted
            String uri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (uri != null && uri.length() > 0 &&
                podcast.playlist != null && podcast.playlist.indexOfUri(uri) != -1) {
                Toast.makeText(podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
            }
        } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED".equals(action)) {
            // Cache was loaded
            String fileName = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
            // Reacts only to this activity's cache file. Loads of other cache files are ignored.
            if (fileName != null &&
                fileName.equals("Podcast17369_cache.dat")) {
                // Clean up the cache
                podcast.startCacheLoadTask();

                BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED".equals(action)) {
            // Nothing to do when a download is cancelled
        } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR".equals(action)) {
            // Show a toast if there was an error
            String message = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
            if (message != null && message.length() > 0) {
                Toast.makeText(podcast, message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
