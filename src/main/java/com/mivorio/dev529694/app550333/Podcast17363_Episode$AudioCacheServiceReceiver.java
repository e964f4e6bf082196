/*
 * Mirrors cache-service broadcasts onto the episode screen it was built with. Every branch except
 * LOADED first compares the broadcast's URI extra with episode.getCurrentUri(), so events for
 * other tracks are dropped, and a null or empty URI never matches. A matching event updates the
 * status line, hides the download progress bar and refreshes the options menu. When a download
 * finishes with autoplay set, it also starts playback through the episode's startAudioService. The
 * receiver reads and writes the episode's package-visible fields directly rather than going
 * through its own state.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast17363_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity whose views, fields and bound services every branch reads and changes.
     */
    final Podcast17363_Episode episode;

    public Podcast17363_Episode$AudioCacheServiceReceiver(Podcast17363_Episode episode)
    {
        super();
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action;
        action = intent.getAction();
        // LOADED is matched by cache file name, not by URI, so only a load of this screen's own
        // cache file refreshes the menu.
        if("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED".equals(action))
        {
            String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
            if(filename != null && filename.equals("Podcast17363_cache.dat"))
                episode.refreshMenuItems();
        } else
        if("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADING".equals(action))
        {
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            // The length check rules out the empty string that getCurrentUri returns when no track
            // is shown, so an empty extra cannot match it.
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri()))
                episode.refreshMenuItems();
        } else
        if("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
        {
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri()))
            {
                // The progress bar is looked up on first use and cached on the episode; if the
                // layout has no such view, the field stays null and the hide step is skipped.
                if(episode.downloadProgress == null)
                    episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                if(episode.downloadProgress != null)
                    episode.downloadProgress.setVisibility(View.GONE);
                episode.refreshMenuItems();
                // AUTOPLAY defaults to false, so a broadcast without the extra takes the
                // downloaded-only branch.
                boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
                if(autoPlay)
                {
                    // The play intent is built here but sent only at the end, so the cache records
                    // PLAYING before the audio service is started.
                    Intent playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
                    episode.setStatus(CacheStatus.PLAYING);
                    if(fromUri != null && episode.audioCacheService != null && episode.playlist != null)
                    {
                        // When a player position is known (not -1), the status is stored at that
                        // position with setStatusAt; an unbound audio service or a -1 position
                        // falls back to the plain setStatus.
                        int position = episode.audioService != null ? episode.audioService.getPosition() : -1;
                        if(position != -1)
                            episode.audioCacheService.setStatusAt(fromUri, position, CacheStatus.PLAYING);
                        else
                            episode.audioCacheService.setStatus(fromUri, CacheStatus.PLAYING);
                    }
                    playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", episode.currentTrackIndex);
                    // Player type 2 is the value the episode's audio receiver requires before it
                    // applies a state change, so the playback started here updates this screen.
                    playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                    episode.startAudioService(playIntent);
                } else
                {
                    // Without autoplay the track is only marked DOWNLOADED, on screen and in the
                    // cache, using the same position rule as the autoplay branch.
                    episode.setStatus(CacheStatus.DOWNLOADED);
                    if(fromUri != null && episode.audioCacheService != null && episode.playlist != null)
                    {
                        int position = episode.audioService != null ? episode.audioService.getPosition() : -1;
                        if(position != -1)
                            episode.audioCacheService.setStatusAt(fromUri, position, CacheStatus.DOWNLOADED);
                        else
                            episode.audioCacheService.setStatus(fromUri, CacheStatus.DOWNLOADED);
                    }
                }
            }
        } else
        if("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED".equals(action))
        {
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri()))
            {
                // Deletion shows a status message and a long toast. If the handler exists, a
                // Podcast17363_StatusResetRunnable built around this receiver is posted to run
                // 4500 ms later.
                episode.setStatusText(context.getString(R.string.status_deleted));
                if(episode.handler != null)
                    episode.handler.postDelayed(new Podcast17363_StatusResetRunnable(this), 4500L);
                Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        } else
        if("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED".equals(action))
        {
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri()))
            {
                episode.setStatus(CacheStatus.CANCELLED);
                episode.refreshMenuItems();
            }
        } else
        if("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR".equals(action))
        {
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri()))
            {
                // A non-empty ERROR_MESSAGE is formatted into the error_message string; a null or
                // empty one falls back to the generic ERROR label.
                String errorMessage = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
                if(errorMessage == null || errorMessage.length() <= 0)
                    episode.setStatus(CacheStatus.ERROR);
                else
                    episode.setStatusText(context.getString(R.string.error_message, errorMessage));
                episode.refreshMenuItems();
            }
        } else
        if("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE".equals(action))
        {
            // STATUS_CHANGE names its track in the FILE extra rather than FROM_URI.
            String fileUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");
            if(fileUri != null && fileUri.length() > 0 && fileUri.equals(episode.getCurrentUri()))
            {
                String status = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATUS");
                if(status != null)
                {
                    // STATUS must be the exact name of a CacheStatus constant, because
                    // Enum.valueOf throws IllegalArgumentException for any other text; a null
                    // extra was already skipped above.
                    CacheStatus cacheStatus = CacheStatus.valueOf(status);
                    episode.setStatus(cacheStatus);
                    episode.refreshMenuItems();
                }
            }
        }
    }
}
