/*
 * Turns broadcasts from the audio cache service into updates on the episode screen it was built
 * with. Each action is matched by its string. Apart from the cache-file load, every branch first
 * checks that the URI extra names the track the screen shows, as returned by getCurrentUri, and
 * ignores broadcasts about other tracks. A matching broadcast changes the status text, the
 * download progress bar and the download menu items of the shared episode. A finished download
 * that has autoplay set also records PLAYING in the cache and starts playback through the audio
 * service.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * For AudioCacheService messages
 */
public class Podcast17365_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	/**
	 * The activity whose fields and views this receiver reads and writes. Every branch works
	 * through this reference rather than through the Context passed to onReceive, except where a
	 * string resource is looked up.
	 */
	final Podcast17365_Episode episode;

	public Podcast17365_Episode$AudioCacheServiceReceiver(Podcast17365_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only a load of the file named Podcast17365_cache.dat counts. That is the same name the
        // episode saves its cache under in onStop, so loads of any other cache file leave the menu
        // as it is.
        if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED".equals(action)) {
            // When the cache file has been loaded, refresh options.
            String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
            if (filename != null && filename.equals("Podcast17365_cache.dat")) {
                episode.updateMenuItems();
            }
        }
        else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            // When the current file is downloading, refresh options.
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            // The empty check matters because getCurrentUri returns "" when no track is shown, so
            // an empty extra would otherwise match that empty URI.
            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(episode.getCurrentUri())) {
                    episode.updateMenuItems();
                }
            }
        }
        else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            // Downloaded or already cached: hide the progress bar and play it if requested
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(episode.getCurrentUri())) {
                    // The progress bar is looked up once and stored on the episode, so later
                    // broadcasts reuse it. If the layout has no such view, it stays null and every
                    // later step that needs it is skipped.
                    if (episode.downloadProgress == null) {
                        episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                    }
                    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setVisibility(View.GONE);
                    }
                    episode.updateMenuItems();

                    // AUTOPLAY defaults to false, so a broadcast without it only marks the file as
                    // downloaded and does not play it.
                    boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
                    if (autoPlay) {
                        // This is the same PLAY action, track index and player type 2 that
                        // startPlayback sends. The audio receiver only applies state changes
                        // reported for player type 2, so this value keeps the screen in step with
                        // what plays.
                        Intent playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
                        episode.updateStatusText(CacheStatus.PLAYING);
                        if (fromUri != null && episode.cacheService != null && episode.playlist != null) {
                            // A value of -1 means no position is known. It stays -1 when no audio
                            // service is bound, and then the status is stored without a position
                            // through setStatus.
                            int currentPosition = -1;
                            if (episode.audioService != null) {
                                currentPosition = episode.audioService.getPosition();
                            }
                            if (currentPosition != -1) {
                                episode.cacheService.setStatusAt(fromUri, currentPosition, CacheStatus.PLAYING);
                            }
                            else {
                                episode.cacheService.setStatus(fromUri, CacheStatus.PLAYING);
                            }
                        }
                        playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", episode.trackIndex);
                        playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                        // Starts the audio service, and binds it only if the episode is not bound
                        // yet. If the episode is already bound, the seek bar is refreshed right
                        // away instead.
                        episode.startAndBindService(playIntent);
                    }
                    else {
                        // Without autoplay, the same bookkeeping runs with DOWNLOADED in place of
                        // PLAYING, and nothing is played.
                        episode.updateStatusText(CacheStatus.DOWNLOADED);
                        if (fromUri != null && episode.cacheService != null && episode.playlist != null) {
                            int currentPosition = -1;
                            if (episode.audioService != null) {
                                currentPosition = episode.audioService.getPosition();
                            }
                            if (currentPosition != -1) {
                                episode.cacheService.setStatusAt(fromUri, currentPosition, CacheStatus.DOWNLOADED);
                            }
                            else {
                                episode.cacheService.setStatus(fromUri, CacheStatus.DOWNLOADED);
                            }
                        }
                    }
                }
            }
        }
        else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(episode.getCurrentUri())) {
                    episode.setStatusText(context.getString(R.string.status_deleted));
                    if (episode.handler != null) {
                        // After 4500 ms, a PlaybackStateUpdater runs on the episode's handler.
                        // Until then the deleted text set just above stays on screen.
                        episode.handler.postDelayed(new PlaybackStateUpdater(this), 4500);
                    }
                    Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            }
        }
        else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(episode.getCurrentUri())) {
                    episode.updateStatusText(CacheStatus.CANCELLED);
                    episode.updateMenuItems();
                }
            }
        }
        else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(episode.getCurrentUri())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
                    // A non-empty error message is formatted into the error_message string. A
                    // missing or empty one falls back to the generic ERROR label.
                    if (errorMessage != null && errorMessage.length() > 0) {
                        episode.setStatusText(context.getString(R.string.error_message, errorMessage));
                    }
                    else {
                        episode.updateStatusText(CacheStatus.ERROR);
                    }
                    episode.updateMenuItems();
                }
            }
        }
        else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // When the status changes for a cached file, update the controls
            String fileUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");
            // This action carries its URI in the FILE extra, not in FROM_URI.
            if (fileUri != null && fileUri.length() > 0) {
                if (fileUri.equals(episode.getCurrentUri())) {
                    String statusText = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATUS");
                    if (statusText != null) {
                        // Enum.valueOf throws IllegalArgumentException when the text names no
                        // CacheStatus constant. The sender must therefore send an exact constant
                        // name.
                        CacheStatus status = CacheStatus.valueOf(statusText);
                        episode.updateStatusText(status);
                        episode.updateMenuItems();
                    }
                }
            }
        }
    }
}
