/*
 * Updates the episode screen when the audio cache service reports on a file, and acts only when
 * the report is about the episode now shown. Each branch matches the action string. Most branches
 * then compare the FROM_URI extra with the activity's getCurrentUrl() before changing the status
 * text, the download progress bar or the options menu. DOWNLOADED and ALREADY_IN_CACHE share one
 * branch, which either starts playback through the audio service or records the item as
 * downloaded. The receiver keeps the activity it was built with and calls its package-visible and
 * static helpers directly. The activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast17378_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Target of every update. It is set once in the constructor and must be the activity that
     * registered this receiver.
     */
    final Podcast17378_Episode activity;

    public Podcast17378_Episode$AudioCacheServiceReceiver(Podcast17378_Episode activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // LOADED is matched by cache file name rather than by episode URI. Only a load of
        // Podcast17378_cache.dat, the same name onStop saves to, refreshes the menu.
        if("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
            if(fileName != null && fileName.equals("Podcast17378_cache.dat")) {
                this.activity.updateMenuItems();
            }
        } else if("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String fileUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            // A null or empty URI never matches. When no track is loaded, getCurrentUrl() returns
            // "", and the length check stops that from matching either, so the broadcast is
            // ignored.
            if(fileUri != null && fileUri.length() > 0 && fileUri.equals(this.activity.getCurrentUrl())) {
                this.activity.updateMenuItems();
            }
        } else if(!"com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED".equals(action) && !"com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            if("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED".equals(action)) {
                String fileUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
                if(fileUri != null && fileUri.length() > 0 && fileUri.equals(this.activity.getCurrentUrl())) {
                    // The deleted message is shown at once. Podcast17378_DeletedStatusClearer is
                    // then posted on the activity's handler to run 4500 ms later.
                    this.activity.setStatusMessage(context.getString(R.string.status_deleted));
                    if(this.activity.handler != null) {
                        this.activity.handler.postDelayed(new Podcast17378_DeletedStatusClearer(this), 4500L);
                    }

                    Toast.makeText(this.activity, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            } else if("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED".equals(action)) {
                String fileUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
                if(fileUri != null && fileUri.length() > 0 && fileUri.equals(this.activity.getCurrentUrl())) {
                    Podcast17378_Episode.showStatus(this.activity, CacheStatus.CANCELLED);
                    this.activity.updateMenuItems();
                }
            } else if("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR".equals(action)) {
                String fileUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
                if(fileUri != null && fileUri.length() > 0 && fileUri.equals(this.activity.getCurrentUrl())) {
                    String status = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
                    if(status != null && status.length() > 0) {
                        // A non-empty ERROR_MESSAGE is inserted into the error_message format
                        // string. A missing or empty message falls back to the generic ERROR
                        // label.
                        this.activity.setStatusMessage(context.getString(R.string.error_message, new Object[]{status}));
                    } else {
                        Podcast17378_Episode.showStatus(this.activity, CacheStatus.ERROR);
                    }

                    this.activity.updateMenuItems();
                }
            } else if("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // STATUS_CHANGE carries the file URI in the FILE extra, unlike the other cache
                // actions, which use FROM_URI.
                String fileUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");
                if(fileUri != null && fileUri.length() > 0 && fileUri.equals(this.activity.getCurrentUrl())) {
                    String status1 = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATUS");
                    if(status1 != null) {
                        // Enum.valueOf throws IllegalArgumentException unless STATUS is exactly
                        // the name of a CacheStatus constant, so the sender must use those names.
                        CacheStatus cs = CacheStatus.valueOf(status1);
                        Podcast17378_Episode.showStatus(this.activity, cs);
                        this.activity.updateMenuItems();
                    }
                }
            }
        } else {
            String fileUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if(fileUri != null && fileUri.length() > 0 && fileUri.equals(this.activity.getCurrentUrl())) {
                // The progress bar is hidden before the menu refresh, so the download entries are
                // recomputed against the finished state.
                Podcast17378_Episode.hideDownloadProgress(this.activity);
                this.activity.updateMenuItems();
                // AUTOPLAY defaults to false, so a completion broadcast without the extra only
                // marks the file as downloaded. The activity's "download and play" context item
                // (id 11) is the one path that sends AUTOPLAY true.
                boolean autoplay = intent.getBooleanExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
                if(autoplay) {
                    // The play intent names the track by currentTrack and sets PLAYER_TYPE 2.
                    // AudioServiceReceiver applies state changes only for player type 2. PLAYING
                    // is stored through storeCacheStatus, which also records the playback position
                    // when the audio service is bound.
                    Intent playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, this.activity.getApplicationContext(), AudioService.class);
                    Podcast17378_Episode.showStatus(this.activity, CacheStatus.PLAYING);
                    Podcast17378_Episode.storeCacheStatus(this.activity, fileUri, CacheStatus.PLAYING);
                    playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", this.activity.currentTrack);
                    playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                    Podcast17378_Episode.startAudio(this.activity, playIntent);
                } else {
                    Podcast17378_Episode.showStatus(this.activity, CacheStatus.DOWNLOADED);
                    Podcast17378_Episode.storeCacheStatus(this.activity, fileUri, CacheStatus.DOWNLOADED);
                }
            }
        }

    }
}
