/*
 * Turns audio cache service broadcasts into updates of the episode screen it was built with.
 * onReceive matches the action and reads the URI or file name extra. It acts only when that value
 * names the episode's current track, or, for LOADED, the cache file the episode saves in onStop.
 * It then changes the status line, progress bar, stored cache status and menu items through the
 * episode's own methods. When a finished download is marked for autoplay, it also starts playback.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast17357_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views, services and state every branch updates; set once in the constructor.
     */
    final Podcast17357_Episode episode;

    public Podcast17357_Episode$AudioCacheServiceReceiver(Podcast17357_Episode episode) {
        super();
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action;

        action = intent.getAction();
        // Only the cache file this episode writes in onStop counts, so a load of any other cache
        // file leaves the menu alone.
        if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");

            if (filename != null) {
                if (filename.equals("Podcast17357_cache.dat")) {
                    this.episode.updateMenuItems();
                }
            }
        } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0) {
                // Each URI branch compares against getCurrentUri, which changes whenever showTrack
                // picks another track, so events for tracks not on screen are dropped.
                if (fromUri.equals(this.episode.getCurrentUri())) {
                    this.episode.updateMenuItems();
                }
            }
        } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED".equals(action)
                || ("com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))) {
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(this.episode.getCurrentUri())) {
                    this.episode.hideDownloadProgress();
                    this.episode.updateMenuItems();

                    // The Download and play menu fallback sends AUTOPLAY true and Download only
                    // sends false; a broadcast without the extra counts as false.
                    if (intent.getBooleanExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false)) {
                        // Player type 2 is the value AudioServiceReceiver requires before applying
                        // state changes to this screen, so the playback started here is reported
                        // back to it.
                        Intent playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null,
                                this.episode.getApplicationContext(), AudioService.class);

                        this.episode.setStatusText(CacheStatus.PLAYING);
                        // Both the status line and the cache record get the new status, so showing
                        // the track again restores PLAYING or DOWNLOADED through refreshStatus.
                        this.episode.setCacheStatus(fromUri, CacheStatus.PLAYING);

                        playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", this.episode.trackIndex);
                        playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                        this.episode.startPlaybackService(playIntent);
                    } else {
                        this.episode.setStatusText(CacheStatus.DOWNLOADED);
                        this.episode.setCacheStatus(fromUri, CacheStatus.DOWNLOADED);
                    }
                }
            }
        } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(this.episode.getCurrentUri())) {
                    this.episode.setStatusMessage(context.getString(R.string.status_deleted));

                    if (this.episode.handler != null) {
                        // After 4500 ms (4.5 s) the posted runnable runs on the episode's handler
                        // with this receiver as its argument.
                        this.episode.handler.postDelayed(new Podcast17357_DeletedStatusReset(this), 4500L);
                    }

                    Toast.makeText(this.episode, context.getString(R.string.downloaded_file_deleted),
                            Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(this.episode.getCurrentUri())) {
                    this.episode.setStatusText(CacheStatus.CANCELLED);

                    this.episode.updateMenuItems();
                }
            }
        } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(this.episode.getCurrentUri())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");

                    // A non-empty message from the service is shown inside the error_message
                    // format; an empty or missing one falls back to the generic ERROR label.
                    if (errorMessage != null && errorMessage.length() > 0) {
                        this.episode.setStatusMessage(context.getString(R.string.error_message, errorMessage));
                    } else {
                        this.episode.setStatusText(CacheStatus.ERROR);
                    }

                    this.episode.updateMenuItems();
                }
            }
        } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // Unlike the other branches, this one reads the FILE extra, yet it still compares it
            // with the current track URI.
            String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");

            if (filename != null && filename.length() > 0) {
                if (filename.equals(this.episode.getCurrentUri())) {
                    String s = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATUS");

                    if (s != null) {
                        // The STATUS extra carries a CacheStatus constant name, which valueOf
                        // turns back into the constant.
                        CacheStatus status = CacheStatus.valueOf(s);

                        this.episode.setStatusText(status);

                        this.episode.updateMenuItems();
                    }
                }
            }
        }
    }
}
