/*
 * Mirrors audio cache service broadcasts onto the owning episode screen. Each item branch reads
 * the item URL from the intent and acts only when it equals the episode's getCurrentFile(), so
 * events for other tracks are ignored. Depending on the action, it updates the status line, hides
 * the download progress bar, refreshes the download menu items and writes the new status into the
 * cache. A finished download that carries the autoplay extra also starts the audio service. The
 * receiver keeps no state of its own; it reads and writes the episode's package-visible fields
 * directly, so any of them may be null and is checked before use.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast17375_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * Activity whose views, services and fields every branch reads and changes; set once in the
     * constructor and never replaced.
     */
    final Podcast17375_Episode episode;

    public Podcast17375_Episode$AudioCacheServiceReceiver(Podcast17375_Episode episode)
    {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // This branch is keyed on a cache file name, not on an item URL. It reacts only to the
        // cache named "Podcast17375_cache.dat", the same name the episode's onStop saves to.
        if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED".equals(action))
        {
            String updatedFile = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
            // Check if this is the cache we're interested in:
            if (updatedFile != null && updatedFile.equals("Podcast17375_cache.dat"))
            {
                // Refresh the download menu items once the cache is loaded:
                this.episode.updateDownloadItems();
            }
        }
        else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADING".equals(action))
        {
            String itemId = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            // Null or empty URLs are skipped before the comparison because getCurrentFile()
            // returns "" when no track is shown, and an empty extra would otherwise match it.
            if (itemId != null && itemId.length() > 0)
            {
                if (itemId.equals(this.episode.getCurrentFile()))
                {
                    this.episode.updateDownloadItems();
                }
            }
        }
        else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
        {
            String itemId = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (itemId != null && itemId.length() > 0)
            {
                if (itemId.equals(this.episode.getCurrentFile()))
                {
                    // The progress bar is found lazily and cached in the episode's field. If the
                    // layout has no such view, the null check below simply skips hiding it.
                    if (this.episode.downloadProgress == null)
                    {
                        this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
                    }

                    if (this.episode.downloadProgress != null)
                    {
                        this.episode.downloadProgress.setVisibility(View.GONE);
                    }

                    // updateDownloadItems recomputes the Download, Cancel and Delete menu items
                    // from the cache. Once the cache reports the file as downloaded, Download and
                    // Cancel go hidden and Delete becomes visible for a downloadable track.
                    this.episode.updateDownloadItems();

                    // If autoplay is enabled, start playback now that we downloaded the track:
                    if (intent.getBooleanExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false))
                    {
                        // The PLAY intent carries no data URI. The service learns which track to
                        // play from the TRACK_INDEX and PLAYER_TYPE extras added below. Player
                        // type 2 is the same value this screen uses when it starts the service and
                        // when it filters state broadcasts.
                        Intent audioServiceIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", (Uri) null, this.episode.getApplicationContext(), AudioService.class);
                        this.episode.showStatus(CacheStatus.PLAYING);
                        if (this.episode.audioCache != null && this.episode.playlist != null)
                        {
                            // position stays -1 when no audio service is bound, and a service that
                            // reports -1 takes the same path. In that case the plain setStatus is
                            // used. Any other value stores the status together with that position
                            // through setStatusAt.
                            int position = -1;
                            if (this.episode.audioService != null)
                            {
                                position = this.episode.audioService.getPosition();
                            }

                            if (position != -1)
                            {
                                this.episode.audioCache.setStatusAt(itemId, position, CacheStatus.PLAYING);
                            }
                            else
                            {
                                this.episode.audioCache.setStatus(itemId, CacheStatus.PLAYING);
                            }
                        }

                        audioServiceIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", this.episode.currentTrack);
                        audioServiceIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                        // startAudioService starts the service and also binds to it when the
                        // episode is not yet bound.
                        this.episode.startAudioService(audioServiceIntent);
                    }
                    else
                    {
                        // Without the autoplay extra, the shown and stored status becomes
                        // DOWNLOADED and playback is left to the user.
                        this.episode.showStatus(CacheStatus.DOWNLOADED);
                        if (this.episode.audioCache != null && this.episode.playlist != null)
                        {
                            int position = -1;
                            if (this.episode.audioService != null)
                            {
                                position = this.episode.audioService.getPosition();
                            }

                            if (position != -1)
                            {
                                this.episode.audioCache.setStatusAt(itemId, position, CacheStatus.DOWNLOADED);
                            }
                            else
                            {
                                this.episode.audioCache.setStatus(itemId, CacheStatus.DOWNLOADED);
                            }
                        }
                    }
                }
            }
        }
        else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED".equals(action))
        {
            String itemId = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (itemId != null && itemId.length() > 0)
            {
                if (itemId.equals(this.episode.getCurrentFile()))
                {
                    // The deletion message is written straight into the status line. A runnable
                    // built from this receiver is posted on the episode's handler to run 4500 ms
                    // later, and a long toast is shown as well. The handler is checked for null
                    // before the post.
                    this.episode.showStatusText(context.getString(R.string.status_deleted));
                    if (this.episode.handler != null)
                    {
                        this.episode.handler.postDelayed(new Podcast17375_ClearStatusRunnable2(this), 4500L);
                    }

                    Toast.makeText(this.episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            }
        }
        else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED".equals(action))
        {
            String itemId = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (itemId != null && itemId.length() > 0)
            {
                if (itemId.equals(this.episode.getCurrentFile()))
                {
                    this.episode.showStatus(CacheStatus.CANCELLED);
                    this.episode.updateDownloadItems();
                }
            }
        }
        else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR".equals(action))
        {
            String itemId = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (itemId != null && itemId.length() > 0)
            {
                if (itemId.equals(this.episode.getCurrentFile()))
                {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0)
                    {
                        // A non-empty error message from the service replaces the generic ERROR
                        // label and is formatted through the error_message string resource.
                        this.episode.showStatusText(context.getString(R.string.error_message, errorMessage));
                    }
                    else
                    {
                        this.episode.showStatus(CacheStatus.ERROR);
                    }

                    this.episode.updateDownloadItems();
                }
            }
        }
        else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE".equals(action))
        {
            // STATUS_CHANGE names its item in the FILE extra rather than FROM_URI. The same
            // empty-name guard applies.
            String fileName = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");
            if (fileName != null && fileName.length() > 0)
            {
                if (fileName.equals(this.episode.getCurrentFile()))
                {
                    String statusString = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATUS");
                    if (statusString != null)
                    {
                        CacheStatus updatedStatus;
                        // valueOf throws IllegalArgumentException for a name that CacheStatus
                        // lacks. The branch then returns without touching the UI, so unknown
                        // status names are ignored. A missing extra is filtered earlier because
                        // valueOf(null) would throw a different exception.
                        try
                        {
                            updatedStatus = CacheStatus.valueOf(statusString);
                        }
                        catch (IllegalArgumentException ex)
                        {
                            return;
                        }

                        this.episode.showStatus(updatedStatus);
                        this.episode.updateDownloadItems();
                    }
                }
            }
        }
    }
}
