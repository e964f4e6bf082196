/*
 * Listens for audio-cache broadcasts and reflects them on the Podcast17372_Episode screen it was
 * built with. Every branch except LOADED first reads a URL extra (FROM_URI, or FILE for
 * STATUS_CHANGE) and acts only when it equals the URL of the track the episode shows, so events
 * about other downloads are ignored. The branches update the status text, hide the download
 * progress bar and have the episode recompute which download, cancel and delete menu items are
 * visible. When a finished or already-cached download carries AUTOPLAY, the receiver also records
 * the status in the cache service and starts playback through the episode's play-intent path.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast17372_Episode$AudioCacheServiceReceiver
        extends BroadcastReceiver
{
    /**
     * Screen whose fields and helpers every branch reads and writes; the receiver keeps no state
     * of its own, so each broadcast is judged against whatever track the episode shows at that
     * moment.
     */
    final Podcast17372_Episode episode;

    public Podcast17372_Episode$AudioCacheServiceReceiver(Podcast17372_Episode episode)
    {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Each action is compared by calling equals on the constant, so a null action matches no
        // branch and the broadcast is dropped without error.
        String action = intent.getAction();
        if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED".equals(action))
        {
            // LOADED is matched by cache file name, not by URL: the name is the one the episode's
            // onStop passes to saveCache, so only that cache file triggers a menu refresh.
            String currentUrl = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
            if ((currentUrl != null) && (currentUrl.equals("Podcast17372_cache.dat"))) {
                this.episode.updateDownloadItems();
            }
        }
        else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADING".equals(action))
        {
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            // Null or empty URIs are skipped before the comparison with the displayed track's URL.
            if ((fromUri != null) && (fromUri.length() > 0))
            {
                String currentUrl = this.episode.getCurrentUrl();
                if (fromUri.equals(currentUrl)) {
                    this.episode.updateDownloadItems();
                }
            }
        }
        else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED".equals(action))
        {
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0))
            {
                String currentUrl = this.episode.getCurrentUrl();
                if (fromUri.equals(currentUrl))
                {
                    // The progress bar is looked up once and cached on the episode; if the layout
                    // has no download_progress view the field stays null and hiding is skipped.
                    if (episode.downloadProgress == null) {
                        episode.downloadProgress = ((ProgressBar)episode.findViewById(R.id.download_progress));
                    }
                    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setVisibility(View.GONE);
                    }
                    // Menu items are recomputed now that the file is in the cache, which typically
                    // swaps download and cancel for delete.
                    episode.updateDownloadItems();
                    // AUTOPLAY defaults to false, so a broadcast without the extra only marks the
                    // item as downloaded.
                    boolean autoplay = intent.getBooleanExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
                    if (autoplay)
                    {
                        // PLAY intent for AudioService carrying the displayed track index and
                        // player type 2, the same extras playWithMode puts on its intents.
                        Intent playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);

                        Podcast17372_Episode.showStatus(episode, CacheStatus.PLAYING);
                        Object seekPosition;
                        // Same rule as storeCacheStatus: with an audio service bound, its current
                        // position is stored with the status through setStatusAt; with no service
                        // the position is -1 and only the status is stored. Example: a position of
                        // 42000 calls setStatusAt(fromUri, 42000, PLAYING).
                        if ((fromUri != null) && (episode.cacheService != null) && (episode.playlist != null))
                        {
                            if (episode.audioService != null) {
                                seekPosition = Integer.valueOf(episode.audioService.getPosition());
                            } else {
                                seekPosition = Integer.valueOf(-1);
                            }
                            if (((Integer)seekPosition).intValue() != -1) {
                                episode.cacheService.setStatusAt(fromUri, Integer.valueOf(((Integer)seekPosition).intValue()).intValue(), CacheStatus.PLAYING);
                            } else {
                                episode.cacheService.setStatus(fromUri, CacheStatus.PLAYING);
                            }
                        }
                        playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", episode.currentTrack);

                        playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                        // Goes through startAudio, which starts the service and binds it when this
                        // screen is not bound yet, or else refreshes the seek bar and buttons at
                        // once.
                        Podcast17372_Episode.sendPlayIntent(episode, playIntent);
                    }
                    else
                    {
                        // Without autoplay the item is shown and stored as DOWNLOADED, using the
                        // same position rule as the autoplay path.
                        Podcast17372_Episode.showStatus(episode, CacheStatus.DOWNLOADED);
                        Object seekPosition;
                        if ((fromUri != null) && (episode.cacheService != null) && (episode.playlist != null))
                        {
                            if (episode.audioService != null) {
                                seekPosition = Integer.valueOf(episode.audioService.getPosition());
                            } else {
                                seekPosition = Integer.valueOf(-1);
                            }
                            if (((Integer)seekPosition).intValue() != -1) {
                                episode.cacheService.setStatusAt(fromUri, Integer.valueOf(((Integer)seekPosition).intValue()).intValue(), CacheStatus.DOWNLOADED);
                            } else {
                                episode.cacheService.setStatus(fromUri, CacheStatus.DOWNLOADED);
                            }
                        }
                    }
                }
            }
        }
        else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
        {
            // ALREADY_IN_CACHE is handled exactly like DOWNLOADED, so a request for a file the
            // cache already holds ends the same way as a finished download, including autoplay.
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0))
            {
                String currentUrl = this.episode.getCurrentUrl();
                if (fromUri.equals(currentUrl))
                {
                    if (episode.downloadProgress == null) {
                        episode.downloadProgress = ((ProgressBar)episode.findViewById(R.id.download_progress));
                    }
                    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setVisibility(View.GONE);
                    }
                    episode.updateDownloadItems();
                    boolean autoplay = intent.getBooleanExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
                    if (autoplay)
                    {
                        Intent playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);

                        Podcast17372_Episode.showStatus(episode, CacheStatus.PLAYING);
                        Object seekPosition;
                        if ((fromUri != null) && (episode.cacheService != null) && (episode.playlist != null))
                        {
                            if (episode.audioService != null) {
                                seekPosition = Integer.valueOf(episode.audioService.getPosition());
                            } else {
                                seekPosition = Integer.valueOf(-1);
                            }
                            if (((Integer)seekPosition).intValue() != -1) {
                                episode.cacheService.setStatusAt(fromUri, Integer.valueOf(((Integer)seekPosition).intValue()).intValue(), CacheStatus.PLAYING);
                            } else {
                                episode.cacheService.setStatus(fromUri, CacheStatus.PLAYING);
                            }
                        }
                        playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", episode.currentTrack);

                        playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                        Podcast17372_Episode.sendPlayIntent(episode, playIntent);
                    }
                    else
                    {
                        Podcast17372_Episode.showStatus(episode, CacheStatus.DOWNLOADED);
                        Object seekPosition;
                        if ((fromUri != null) && (episode.cacheService != null) && (episode.playlist != null))
                        {
                            if (episode.audioService != null) {
                                seekPosition = Integer.valueOf(episode.audioService.getPosition());
                            } else {
                                seekPosition = Integer.valueOf(-1);
                            }
                            if (((Integer)seekPosition).intValue() != -1) {
                                episode.cacheService.setStatusAt(fromUri, Integer.valueOf(((Integer)seekPosition).intValue()).intValue(), CacheStatus.DOWNLOADED);
                            } else {
                                episode.cacheService.setStatus(fromUri, CacheStatus.DOWNLOADED);
                            }
                        }
                    }
                }
            }
        }
        else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED".equals(action))
        {
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0))
            {
                String currentUrl = this.episode.getCurrentUrl();
                if (fromUri.equals(currentUrl))
                {
                    // Shows the deleted label, then after 4500 ms runs a
                    // Podcast17372_ClearStatusTask built with this receiver, on the episode's
                    // main-thread handler.
                    episode.setStatusText(context.getString(R.string.status_deleted));
                    if (this.episode.handler != null) {
                        this.episode.handler.postDelayed(new Podcast17372_ClearStatusTask(this), 4500L);
                    }
                    Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            }
        }
        else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED".equals(action))
        {
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0))
            {
                String currentUrl = this.episode.getCurrentUrl();
                if (fromUri.equals(currentUrl))
                {
                    // Only the status label and menu items change for a cache-level cancel; the
                    // progress bar is left as it is.
                    Podcast17372_Episode.showStatus(episode, CacheStatus.CANCELLED);
                    episode.updateDownloadItems();
                }
            }
        }
        else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR".equals(action))
        {
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0))
            {
                String currentUrl = this.episode.getCurrentUrl();
                if (fromUri.equals(currentUrl))
                {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
                    // A non-empty ERROR_MESSAGE is inserted into the error_message format string;
                    // a missing or empty one falls back to the generic ERROR label from
                    // CacheStatus.
                    if ((errorMessage != null) && (errorMessage.length() > 0))
                    {
                        String error = context.getString(R.string.error_message, new Object[] { errorMessage });

                        episode.setStatusText(error);
                    }
                    else
                    {
                        Podcast17372_Episode.showStatus(episode, CacheStatus.ERROR);
                    }
                    episode.updateDownloadItems();
                }
            }
        }
        else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE".equals(action))
        {
            // STATUS_CHANGE carries the URL in the FILE extra rather than FROM_URI.
            String fileName = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");
            if ((fileName != null) && (fileName.length() > 0))
            {
                String currentUrl = this.episode.getCurrentUrl();
                if (fileName.equals(currentUrl))
                {
                    String statusName = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATUS");
                    CacheStatus state;
                    if (statusName != null)
                    {
                        // STATUS must be the exact name of a CacheStatus constant, since
                        // Enum.valueOf throws IllegalArgumentException for any other name; a null
                        // STATUS leaves the screen unchanged.
                        state = CacheStatus.valueOf(statusName);

                        Podcast17372_Episode.showStatus(episode, state);
                        episode.updateDownloadItems();
                    }
                }
            }
        }
    }
}
