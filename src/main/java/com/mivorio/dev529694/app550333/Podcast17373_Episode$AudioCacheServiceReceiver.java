/*
 * Reacts to audio cache service broadcasts for the episode screen it was built with, branching on
 * the intent action. Most branches first read the source URI extra and act only when it is
 * non-empty and equal to the episode's getCurrentUrl(), so events for other tracks are dropped.
 * Matching events update the status line, the download menu items and the download progress bar by
 * writing straight into the episode's package-visible fields. A finished download that carries the
 * autoplay flag becomes a PLAY request to the audio service for the episode's current track index.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast17373_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Episode whose views, fields and services every branch reads and writes; the receiver keeps
     * it for its whole life, so registration must follow that activity's start and stop.
     */
    final Podcast17373_Episode episode;

    public Podcast17373_Episode$AudioCacheServiceReceiver(Podcast17373_Episode episode) {
        super();
        this.episode = episode;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // A null action matches no branch, because each test calls equals on the constant rather
        // than on the action, so such an intent does nothing.
        String action = intent.getAction();
        if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra(
                "com.mivorio.dev529694.app550333.extra.FILENAME");
            if (fileName != null) {
                // LOADED is keyed on a file name, not a URI: only the exact name the activity
                // passes to saveCache in onStop refreshes the menu items, and any other name or a
                // missing extra is ignored.
                if (fileName.equals("Podcast17373_cache.dat")) {
                    // Update menu items.
                    episode.updateDownloadItems();
                }
            }
        } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String downloadUrl = intent.getStringExtra(
                "com.mivorio.dev529694.app550333.extra.FROM_URI");
            // The length check keeps an empty extra from matching the empty string that
            // getCurrentUrl() returns when no track is loaded.
            if (downloadUrl != null
                && downloadUrl.length() > 0) {
                String currentUrl = episode.getCurrentUrl();
                if (downloadUrl.equals(currentUrl)) {
                    episode.updateDownloadItems();
                }
            }
        } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED".equals(action)
            || "com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            // DOWNLOADED and ALREADY_IN_CACHE share one path, since in both cases the file for the
            // current URL is now available from the cache.
            String downloadUrl = intent.getStringExtra(
                "com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (downloadUrl != null
                && downloadUrl.length() > 0) {
                String currentUrl = episode.getCurrentUrl();
                if (downloadUrl.equals(currentUrl)) {
                    // Hide download progress bar.
                    if (episode.downloadProgress == null) {
                        // The progress bar is looked up lazily and kept in the episode's field for
                        // later broadcasts; the lookup can still yield null if the layout lacks
                        // the view, hence the second check.
                        episode.downloadProgress =
                            (ProgressBar)episode.findViewById(R.id.download_progress);
                    }
                    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setVisibility(View.GONE);
                    }
                    // Refreshes the menu before the autoplay decision so the download and delete
                    // entries match the new cache state either way.
                    episode.updateDownloadItems();

                    // Play now if the download was started with autoplay.
                    if (downloadUrl != null
                        && intent.getBooleanExtra(
                        "com.mivorio.dev529694.app550333.extra.AUTOPLAY",
                        false)) {
                        // Ask service to play from cache.
                        Intent intent2 = new Intent(
                            "com.mivorio.dev529694.app550333.audio.action.PLAY",
                            null,
                            episode.getApplicationContext(),
                            AudioService.class);

                        // Autoplay runs only when the AUTOPLAY extra is true, and it is false when
                        // absent. The screen shows PLAYING first, then the cache entry is marked
                        // PLAYING, and finally the PLAY intent carrying currentTrack and player
                        // type 2 goes to startAudioService, which also binds the service if it is
                        // not yet bound.
                        episode.setStatusText(CacheStatus.PLAYING);
                        if (downloadUrl != null
                            && episode.cacheService != null) {
                            // The cache status is written only when both the cache service is
                            // bound and the episode has a playlist; otherwise only the status text
                            // changes.
                            if (episode.playlist != null) {
                                // -1 means no known position: it stays -1 when no audio service is
                                // bound, and a getPosition() of -1 is treated the same, so
                                // setStatus replaces setStatusAt. For example, a bound player at
                                // 42000 stores PLAYING at 42000.
                                int seekPosition = -1;
                                if (episode.audioService != null) {
                                    seekPosition = episode.audioService.getPosition();
                                }
                                if (seekPosition != -1) {
                                    episode.cacheService.setStatusAt(downloadUrl,
                                        seekPosition, CacheStatus.PLAYING);
                                } else {
                                    episode.cacheService.setStatus(downloadUrl,
                                        CacheStatus.PLAYING);
                                }
                            }
                        }
                        intent2.putExtra(
                            "com.mivorio.dev529694.app550333.extra.TRACK_INDEX",
                            episode.currentTrack);
                        intent2.putExtra(
                            "com.mivorio.dev529694.app550333.extra.PLAYER_TYPE",
                            2);
                        episode.startAudioService(intent2);
                    } else {
                        // Without autoplay, the same bookkeeping runs with DOWNLOADED, the
                        // position again taken from a bound player when it reports one.
                        episode.setStatusText(CacheStatus.DOWNLOADED);
                        // Not playing, mark item downloaded.
                        if (downloadUrl != null
                            && episode.cacheService != null) {
                            if (episode.playlist != null) {
                                int seekPosition = -1;
                                if (episode.audioService != null) {
                                    seekPosition = episode.audioService.getPosition();
                                }
                                if (seekPosition != -1) {
                                    episode.cacheService.setStatusAt(downloadUrl,
                                        seekPosition, CacheStatus.DOWNLOADED);
                                } else {
                                    episode.cacheService.setStatus(downloadUrl,
                                        CacheStatus.DOWNLOADED);
                                }
                             }
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED".equals(action)) {
            // Update status when the cached file is deleted.
            String fromUri = intent.getStringExtra(
                "com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (fromUri != null
                && fromUri.length() > 0) {
                String currentUrl = episode.getCurrentUrl();
                if (fromUri.equals(currentUrl)) {
                    // The deleted message is cleared by a runnable posted 4.5 seconds later; it is
                    // built from this receiver rather than the episode. The toast uses the episode
                    // as its context, not the context passed to onReceive.
                    episode.setStatusMessage(
                        context.getString(R.string.status_deleted));
                    // Clear the status after a delay.
                    if (episode.handler != null) {
                        long delay = 4500L;
                        episode.handler.postDelayed(
                            new Podcast17373_StatusClearRunnable(this), delay);
                    }
                    Toast.makeText(
                        episode,
                        context.getString(R.string.downloaded_file_deleted),
                        Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED".equals(action)) {
            // Update status when download is cancelled.
            String fromUri = intent.getStringExtra(
                "com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (fromUri != null
                && fromUri.length() > 0) {
                String currentUrl = episode.getCurrentUrl();
                if (fromUri.equals(currentUrl)) {
                    // A cancelled cache download sets the CANCELLED label and menu items; the
                    // progress bar is left as it is in this branch.
                    episode.setStatusText(CacheStatus.CANCELLED);
                    episode.updateDownloadItems();
                }
            }
        } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR".equals(action)) {
            // Display error.
            String downloadUrl = intent.getStringExtra(
                "com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (downloadUrl != null
                && downloadUrl.length() > 0) {
                String currentUrl = episode.getCurrentUrl();
                if (downloadUrl.equals(currentUrl)) {
                    String message = intent.getStringExtra(
                        "com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
                    // A non-empty error text is wrapped in the error_message resource; a null or
                    // empty one falls back to the generic ERROR label.
                    if (message != null
                        && message.length() > 0) {
                        String message2 = context.getString(
                            R.string.error_message, message);
                        episode.setStatusMessage(message2);
                    } else {
                        episode.setStatusText(CacheStatus.ERROR);
                    }
                    episode.updateDownloadItems();
                }
            }
        } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // Update status when the cache status of the file changes.
            String file = intent.getStringExtra(
                "com.mivorio.dev529694.app550333.extra.FILE");
            if (file != null
                && file.length() > 0) {
                String currentUrl = episode.getCurrentUrl();
                if (file.equals(currentUrl)) {
                    // STATUS_CHANGE carries the URI under FILE instead of FROM_URI, and the new
                    // status as a string naming a CacheStatus constant.
                    String statusString = intent.getStringExtra(
                        "com.mivorio.dev529694.app550333.extra.STATUS");
                    if (statusString != null) {
                        CacheStatus status;
                        try {
                            // valueOf needs the exact, case-sensitive constant name: "DOWNLOADED"
                            // maps to CacheStatus.DOWNLOADED, while "downloaded" throws and the
                            // broadcast is ignored before any UI change.
                            status = CacheStatus.valueOf(statusString);
                        } catch (IllegalArgumentException ex) {
                            // Unknown status name, ignore.
                            return;
                        }
                        episode.setStatusText(status);
                        episode.updateDownloadItems();
                    }
                }
            }
        }
    }
}
