/*
 * Routes broadcasts from the audio cache service to the episode screen that owns this receiver.
 * The action string picks a branch, and every branch except the first only acts when the
 * broadcast's URI matches the episode currently shown, so events for other episodes are dropped.
 * Each branch updates the status line, the download progress bar and the options menu through the
 * activity's own methods. DOWNLOADED and ALREADY_IN_CACHE share one path, which can also start
 * playback through AudioService when the broadcast asks for autoplay.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast17368_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Screen that all updates are written to; the receiver reads its cacheService, audioService,
     * playlist, trackIndex and handler fields directly.
     */
    final Podcast17368_Episode activity;

    public Podcast17368_Episode$AudioCacheServiceReceiver(Podcast17368_Episode episode) {
        activity = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // LOADED is matched by cache file name, not by URI; the name is the same one onStop passes
        // when it saves the cache.
        if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED".equals(action)) {
            String cacheName = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
            if (cacheName != null && cacheName.equals("Podcast17368_cache.dat")) {
                activity.updateMenuItems();
            }
        } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            // getCurrentUri returns an empty string when no item is loaded, so the non-empty check
            // keeps an empty extra from ever counting as a match.
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentUri())) {
                activity.updateMenuItems();
            }
        } else if (!"com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED".equals(action) && !"com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentUri())) {
                    activity.setStatusMessage(context.getString(R.string.status_deleted));
                    if (activity.handler != null) {
                        // Posts Podcast17368_StatusClearTask on the activity's handler to run 4500
                        // ms after the deleted message is shown.
                        activity.handler.postDelayed(new Podcast17368_StatusClearTask(this), 4500L);
                    }

                    Toast.makeText(activity, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentUri())) {
                    activity.showStatus(CacheStatus.CANCELLED);
                    activity.updateMenuItems();
                }
            } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentUri())) {
                    String error = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
                    // A non-empty error text from the service is shown inside the error_message
                    // string; a missing or empty one falls back to the generic ERROR label.
                    if (error != null && error.length() > 0) {
                        activity.setStatusMessage(context.getString(R.string.error_message, error));
                    } else {
                        activity.showStatus(CacheStatus.ERROR);
                    }

                    activity.updateMenuItems();
                }
            } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // This action carries its URI in the FILE extra, not FROM_URI, so a sender must
                // use that key.
                String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentUri())) {
                    String statusStr = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATUS");
                    if (statusStr != null) {
                        // valueOf needs the extra to be the exact name of a CacheStatus constant,
                        // for example "DOWNLOADING".
                        CacheStatus status = CacheStatus.valueOf(statusStr);
                        activity.showStatus(status);
                        activity.updateMenuItems();
                    }
                }
            }
        } else {
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentUri())) {
                // The progress bar is found lazily and kept on the activity, so the other
                // receivers reuse the same reference.
                if (activity.downloadProgress == null) {
                    activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
                }

                if (activity.downloadProgress != null) {
                    activity.downloadProgress.setVisibility(View.GONE);
                }

                activity.updateMenuItems();
                // With AUTOPLAY set, the finished download is played at once. Otherwise it is only
                // marked DOWNLOADED, both on screen and in the cache.
                if (intent.getBooleanExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false)) {
                    Intent playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, activity.getApplicationContext(), AudioService.class);
                    activity.showStatus(CacheStatus.PLAYING);
                    if (fromUri != null && activity.cacheService != null && activity.playlist != null) {
                        // A position of -1 means either no bound audio service or one that reports
                        // -1. In that case the status is stored without a position; any other
                        // value is stored together with it.
                        int position = activity.audioService != null ? activity.audioService.getPosition() : -1;
                        if (position != -1) {
                            activity.cacheService.setStatusAt(fromUri, position, CacheStatus.PLAYING);
                        } else {
                            activity.cacheService.setStatus(fromUri, CacheStatus.PLAYING);
                        }
                    }

                    playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", activity.trackIndex);
                    playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                    activity.startAudioService(playIntent);
                } else {
                    activity.showStatus(CacheStatus.DOWNLOADED);
                    if (fromUri != null && activity.cacheService != null && activity.playlist != null) {
                        int position = activity.audioService != null ? activity.audioService.getPosition() : -1;
                        if (position != -1) {
                            activity.cacheService.setStatusAt(fromUri, position, CacheStatus.DOWNLOADED);
                        } else {
                            activity.cacheService.setStatus(fromUri, CacheStatus.DOWNLOADED);
                        }
                    }
                }
            }
        }

    }
}
