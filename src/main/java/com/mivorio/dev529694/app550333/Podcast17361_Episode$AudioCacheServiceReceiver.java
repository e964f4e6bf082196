/*
 * Reacts to broadcasts from the audio cache service for the episode screen it is given, updating
 * that screen's status text, download progress bar and menu items. Every branch except LOADED
 * reads a URL extra and acts only when that URL is non-empty and equals the screen's
 * getCurrentFileUrl(), so events for other episodes are ignored. When a download finishes or the
 * file is already cached, it either starts playback through the audio service or marks the file as
 * downloaded, and it records the new status in the cache service. It reads and writes the
 * activity's package-visible fields directly instead of going through callbacks.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast17361_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {

    /**
     * The activity whose views and fields every branch reads and updates; it is set once by the
     * constructor and never replaced.
     */
    final Podcast17361_Episode episode;
    
    public Podcast17361_Episode$AudioCacheServiceReceiver(Podcast17361_Episode episode) {
        this.episode = episode;
    }
    
    
    @Override
    public void onReceive(Context context, Intent intent) {
        
        String action = intent.getAction();
        
        // LOADED matches on the cache file name rather than a URL: only the file the activity
        // saves to in onStop triggers a menu refresh.
        if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
            
            if (filename != null && filename.equals("Podcast17361_cache.dat")) {
                episode.updateMenuItems();
            }
        } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String url = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            
            if (url != null && url.length() > 0) {
                // DOWNLOADING only refreshes the menu items, so the download, cancel and delete
                // actions follow the new cache status.
                if (url.equals(episode.getCurrentFileUrl())) {
                    episode.updateMenuItems();
                }
            }
        } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                   "com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String url = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            
            if (url != null && url.length() > 0) {
                if (url.equals(episode.getCurrentFileUrl())) {
                    // The progress bar is looked up on first use and kept on the activity for
                    // later broadcasts; it is hidden here because the file is now complete in the
                    // cache.
                    if (episode.downloadProgress == null) {
                        episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                    }
                    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setVisibility(View.GONE);
                    }
                    episode.updateMenuItems();
                    
                    // AUTOPLAY mirrors the flag sent with the download request: true for
                    // download-and-play, false for download only, and false when the extra is
                    // missing.
                    boolean autoPlay = (intent.getBooleanExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false));
                    if (autoPlay) {
                        Intent serviceIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
                        
                        episode.showStatus(CacheStatus.PLAYING);
                        // When the audio service is bound, its current position is stored together
                        // with the status through setStatusAt; a position of -1 means none, so
                        // plain setStatus is used instead.
                        int position = -1;
                        if (url != null && episode.cacheService != null && episode.playlist != null) {
                            if (episode.audioService != null) {
                                position = episode.audioService.getPosition();
                            }
                            if (position != -1) {
                                episode.cacheService.setStatusAt(url, position, CacheStatus.PLAYING);
                            } else {
                                episode.cacheService.setStatus(url, CacheStatus.PLAYING);
                            }
                        }

                        // The playback request uses the activity's currentTrack index and player
                        // type 2, the same player type the activity puts in its other PLAY
                        // requests.
                        serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", episode.currentTrack);
                        serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                        episode.startAudioService(serviceIntent);
                        
                    } else {
                        episode.showStatus(CacheStatus.DOWNLOADED);
                        int position = -1;
                        if (url != null && episode.cacheService != null && episode.playlist != null) {
                            if (episode.audioService != null) {
                                position = episode.audioService.getPosition();
                            }
                            if (position != -1) {
                                episode.cacheService.setStatusAt(url, position, CacheStatus.DOWNLOADED);
                            } else {
                                episode.cacheService.setStatus(url, CacheStatus.DOWNLOADED);
                            }
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED".equals(action)) {
            String url = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (url != null && url.length() > 0) {
                if (url.equals(episode.getCurrentFileUrl())) {
                    // The status line shows the deleted message for 4500 ms, and a long toast
                    // reports the deletion as well.
                    episode.setStatusMessage(context.getString(R.string.status_deleted));

                    if (episode.handler != null) {
                        // The clear-status task runs on the activity's handler after the delay;
                        // nothing is scheduled when the handler is null.
                        episode.handler.postDelayed(new Podcast17361_ClearStatusTask(this), 4500L);
                    }
                    
                    Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED".equals(action)) {
            String url = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            
            if (url != null && url.length() > 0) {
                if (url.equals(episode.getCurrentFileUrl())) {
                    episode.showStatus(CacheStatus.CANCELLED);

                    episode.updateMenuItems();
                }
            }
        } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR".equals(action)) {
            String url = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            
            if (url != null && url.length() > 0) {
                if (url.equals(episode.getCurrentFileUrl())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
                    
                    // A non-empty error text from the service replaces the generic ERROR label.
                    if (errorMessage != null && errorMessage.length() > 0) {
                        episode.setStatusMessage(context.getString(R.string.error_message, errorMessage));
                    } else {
                        episode.showStatus(CacheStatus.ERROR);
                    }

                    episode.updateMenuItems();
                }
            }
        } else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // STATUS_CHANGE carries the URL in the FILE extra rather than FROM_URI.
            String url = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");
            
            if (url != null && url.length() > 0) {
                if (url.equals(episode.getCurrentFileUrl())) {
                    String status = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATUS");
                    
                    if (status != null) {
                        // The STATUS extra must be the exact name of a CacheStatus constant;
                        // Enum.valueOf throws IllegalArgumentException for any other string.
                        CacheStatus currentStatus = CacheStatus.valueOf(status);
                        episode.showStatus(currentStatus);
                        
                        episode.updateMenuItems();
                    }
                }
            }
        }
    }

}
