/*
 * Reacts to audio-cache broadcasts for one Podcast17353_Episode by refreshing its status line,
 * download progress bar and option-menu items, and for a finished download-and-play it starts
 * playback. Every branch except LOADED first checks that the broadcast's URI extra equals the
 * episode's getCurrentUrl(), so events for other episodes are dropped. Empty URIs are rejected, so
 * nothing matches while no track is shown. The receiver reads and writes the episode's
 * package-private fields (downloadProgress, cacheService, audioService, playlist, handler)
 * directly. The episode creates it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast17353_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views, services and status every branch updates; set once in the constructor.
     */
    final Podcast17353_Episode episode;

    public Podcast17353_Episode$AudioCacheServiceReceiver(final Podcast17353_Episode episode) {
       super();
        this.episode = episode;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // LOADED carries a FILENAME extra instead of a URI; only the file name the episode passes
        // to saveCache in onStop triggers a menu refresh, so loads of any other cache file are
        // ignored.
        if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED".equals(action)) {
            final String fileName = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
            if (fileName != null && fileName.equals("Podcast17353_cache.dat")) {
               this.episode.updateMenuItems();
            }
        }
        else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(this.episode.getCurrentUrl())) {
               this.episode.updateMenuItems();
            }
        }
        else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(this.episode.getCurrentUrl())) {
               // The bar reference is looked up lazily and stays null if the layout has no
               // download_progress view; it is hidden because the download has completed or was
               // already cached.
               if (this.episode.downloadProgress == null) {
                  this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
               }
               if (this.episode.downloadProgress != null) {
                  this.episode.downloadProgress.setVisibility(View.GONE);
               }
               this.episode.updateMenuItems();
               // AUTOPLAY decides between starting playback of the cached file and only reporting
               // it as downloaded; the context menu's download-and-play choice sets an extra of
               // this name when it sends a DOWNLOAD intent. Both branches store the new status in
               // the cache service the same way.
               if (intent.getBooleanExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false)) {
                  final Intent play = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, this.episode.getApplicationContext(), AudioService.class);
                  this.episode.showStatus(CacheStatus.PLAYING);
                  // The status is stored only while both the cache service and a playlist are
                  // present. A bound audio service supplies its position for setStatusAt; unbound,
                  // position stays -1 and plain setStatus is used, e.g. a service reporting 90000
                  // stores PLAYING at 90000.
                  if (fromUri != null && this.episode.cacheService != null && this.episode.playlist != null) {
                     int position;
                     if (this.episode.audioService != null) {
                        position = this.episode.audioService.getPosition();
                     }
                     else {
                        position = -1;
                     }
                     if (position != -1) {
                       this.episode.cacheService.setStatusAt(fromUri, position, CacheStatus.PLAYING);
                     }
                     else {
                       this.episode.cacheService.setStatus(fromUri, CacheStatus.PLAYING);
                     }
                  }
                  // Same track index and player type extras that playTrack sends;
                  // startAudioService also binds to the service if it is not bound yet.
                  play.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", this.episode.currentTrack);
                  play.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                 this.episode.startAudioService(play);
               }
               else {
                  this.episode.showStatus(CacheStatus.DOWNLOADED);
                  if (fromUri != null && this.episode.cacheService != null && this.episode.playlist != null) {
                     int position;
                     if (this.episode.audioService != null) {
                        position = this.episode.audioService.getPosition();
                     }
                     else {
                        position = -1;
                     }
                     if (position != -1) {
                       this.episode.cacheService.setStatusAt(fromUri, position, CacheStatus.DOWNLOADED);
                     }
                     else {
                       this.episode.cacheService.setStatus(fromUri, CacheStatus.DOWNLOADED);
                     }
                  }
               }
            }
        }
        else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED".equals(action)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            // The status line shows the deleted text and a toast is raised;
            // EpisodeCacheReceiverRunnable is posted on the episode's handler to run 4500 ms
            // later, and only that post depends on the handler check.
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(this.episode.getCurrentUrl())) {
               this.episode.showStatusText(context.getString(R.string.status_deleted));
               if (this.episode.handler != null) {
                  this.episode.handler.postDelayed(new EpisodeCacheReceiverRunnable(this), 4500L);
               }
               Toast.makeText(this.episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        }
        else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED".equals(action)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(this.episode.getCurrentUrl())) {
               this.episode.showStatus(CacheStatus.CANCELLED);
               this.episode.updateMenuItems();
            }
        }
        else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR".equals(action)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(this.episode.getCurrentUrl())) {
               // A non-empty ERROR_MESSAGE is shown through the error_message format string; a
               // missing or empty one falls back to the generic ERROR status label.
               final String errorMessage = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
               if (errorMessage != null && errorMessage.length() > 0) {
                  this.episode.showStatusText(context.getString(R.string.error_message, errorMessage));
               }
               else {
                  this.episode.showStatus(CacheStatus.ERROR);
               }
               this.episode.updateMenuItems();
            }
        }
        else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // STATUS_CHANGE names the episode through its FILE extra, which is compared with the
            // current URL.
            final String fileName = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");
            if (fileName != null && fileName.length() > 0 && fileName.equals(this.episode.getCurrentUrl())) {
               final String statusName = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATUS");
               if (statusName != null) {
                  // The STATUS extra must spell a CacheStatus constant exactly, since Enum.valueOf
                  // throws IllegalArgumentException for any other text; a null value is skipped by
                  // the check above.
                  final CacheStatus cacheStatus = CacheStatus.valueOf(statusName);
                 this.episode.showStatus(cacheStatus);
                 this.episode.updateMenuItems();
               }
            }
        }
    }
}
