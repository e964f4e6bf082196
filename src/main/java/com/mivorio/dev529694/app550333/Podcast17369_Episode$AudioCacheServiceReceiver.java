/*
 * Reacts to audio cache service broadcasts for the episode screen it holds, updating that screen's
 * status line, download bar and options menu. Most branches act only when the broadcast's URI
 * extra equals the screen's current URI, so events for other episodes are dropped. The LOADED
 * branch instead matches a fixed cache file name. On DOWNLOADED or ALREADY_IN_CACHE it hides the
 * download bar. It then either starts playback, when the AUTOPLAY extra is true, or marks the item
 * downloaded, and records that status in the cache service. It works directly on the screen's
 * package-visible fields, so it relies on those fields holding live views and bound services when
 * a broadcast arrives.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast17369_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * Screen whose fields and methods every branch reads and changes; set once by the constructor.
     */
    final Podcast17369_Episode episode;
    
    public Podcast17369_Episode$AudioCacheServiceReceiver(final Podcast17369_Episode episode) {
        super();
        this.episode = episode;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Dispatch runs on the action string. A null action matches none of the equals tests, so
        // it falls into the negated test below and then matches nothing inside it.
        final String action = intent.getAction();
        if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED".equals(action)) {
            final String stringExtra = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
            // Same file name the screen passes to saveCache in onStop, so only a reload of that
            // cache refreshes the menu.
            if (stringExtra != null && stringExtra.equals("Podcast17369_cache.dat")) {
                this.episode.updateOptionsMenu();
            }
        }
        else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            final String stringExtra2 = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            // getCurrentUri returns "" when no track resolves, and the length check keeps an empty
            // extra from matching that empty URI.
            if (stringExtra2 != null && stringExtra2.length() > 0 && stringExtra2.equals(this.episode.getCurrentUri())) {
                this.episode.updateOptionsMenu();
            }
        }
        else if (!"com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED".equals(action) && !"com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED".equals(action)) {
                final String stringExtra3 = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
                if (stringExtra3 != null && stringExtra3.length() > 0 && stringExtra3.equals(this.episode.getCurrentUri())) {
                    this.episode.setStatusMessage(context.getString(R.string.status_deleted));
                    if (this.episode.handler != null) {
                        // Queues a reset task built from this receiver on the screen's handler to
                        // run 4500 ms (4.5 s) later, after the deleted message is shown.
                        this.episode.handler.postDelayed(new Podcast17369_StatusResetTask(this), 4500L);
                    }
                    // The toast uses the episode activity as its context rather than the broadcast
                    // context.
                    Toast.makeText(this.episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            }
            else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED".equals(action)) {
                final String stringExtra4 = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
                if (stringExtra4 != null && stringExtra4.length() > 0 && stringExtra4.equals(this.episode.getCurrentUri())) {
                    this.episode.updateStatus(CacheStatus.CANCELLED);
                    this.episode.updateOptionsMenu();
                }
            }
            else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR".equals(action)) {
                final String stringExtra5 = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
                if (stringExtra5 != null && stringExtra5.length() > 0 && stringExtra5.equals(this.episode.getCurrentUri())) {
                    // A non-empty error text is shown through the error_message format; a missing
                    // or empty one falls back to the generic ERROR status label.
                    final String stringExtra6 = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
                    if (stringExtra6 != null && stringExtra6.length() > 0) {
                        this.episode.setStatusMessage(context.getString(R.string.error_message, new Object[] { stringExtra6 }));
                    }
                    else {
                        this.episode.updateStatus(CacheStatus.ERROR);
                    }
                    this.episode.updateOptionsMenu();
                }
            }
            else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // STATUS_CHANGE names its item in the FILE extra, not in FROM_URI as the other
                // cache broadcasts do.
                final String stringExtra7 = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");
                if (stringExtra7 != null && stringExtra7.length() > 0 && stringExtra7.equals(this.episode.getCurrentUri())) {
                    final String stringExtra8 = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATUS");
                    if (stringExtra8 != null) {
                        // Enum valueOf throws IllegalArgumentException for a name that is not a
                        // CacheStatus constant, and nothing here catches it.
                        final CacheStatus valueOf = CacheStatus.valueOf(stringExtra8);
                        this.episode.updateStatus(valueOf);
                        this.episode.updateOptionsMenu();
                    }
                }
            }
        }
        else {
            final String stringExtra9 = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (stringExtra9 != null && stringExtra9.length() > 0 && stringExtra9.equals(this.episode.getCurrentUri())) {
                // The download bar is looked up lazily and kept in the screen's field for later
                // broadcasts.
                if (this.episode.downloadProgress == null) {
                    this.episode.downloadProgress = (ProgressBar) this.episode.findViewById(R.id.download_progress);
                }
                if (this.episode.downloadProgress != null) {
                    this.episode.downloadProgress.setVisibility(View.GONE);
                }
                this.episode.updateOptionsMenu();
                // A missing AUTOPLAY extra counts as false, so the item is only marked DOWNLOADED.
                if (intent.getBooleanExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false)) {
                    // Explicit PLAY intent to AudioService, built the same way as in the screen's
                    // playTrack.
                    final Intent intent2 = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, this.episode.getApplicationContext(), AudioService.class);
                    this.episode.updateStatus(CacheStatus.PLAYING);
                    // The status is stored in the cache service only while it is bound and a
                    // playlist is loaded.
                    if (stringExtra9 != null && this.episode.cacheService != null && this.episode.playlist != null) {
                        int position;
                        if (this.episode.audioService != null) {
                            position = this.episode.audioService.getPosition();
                        }
                        else {
                            position = -1;
                        }
                        // -1 is the marker for no bound audio service. Then the status is set by
                        // URI alone; otherwise it is set at the service's position, e.g.
                        // setStatusAt(uri, 42000, PLAYING) when the service reports 42000.
                        if (position != -1) {
                            this.episode.cacheService.setStatusAt(stringExtra9, position, CacheStatus.PLAYING);
                        }
                        else {
                            this.episode.cacheService.setStatus(stringExtra9, CacheStatus.PLAYING);
                        }
                    }
                    // Same track index and player type 2 that AudioServiceReceiver requires before
                    // it applies state changes to this screen.
                    intent2.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", this.episode.currentTrack);
                    intent2.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                    // Starts the service and binds to it if the screen is not bound yet.
                    this.episode.startAudioService(intent2);
                }
                else {
                    // The non-autoplay path repeats the same status bookkeeping with DOWNLOADED in
                    // place of PLAYING.
                    this.episode.updateStatus(CacheStatus.DOWNLOADED);
                    if (stringExtra9 != null && this.episode.cacheService != null && this.episode.playlist != null) {
                        int position2;
                        if (this.episode.audioService != null) {
                            position2 = this.episode.audioService.getPosition();
                        }
                        else {
                            position2 = -1;
                        }
                        if (position2 != -1) {
                            this.episode.cacheService.setStatusAt(stringExtra9, position2, CacheStatus.DOWNLOADED);
                        }
                        else {
                            this.episode.cacheService.setStatus(stringExtra9, CacheStatus.DOWNLOADED);
                        }
                    }
                }
            }
        }
    }
}
