/*
 * Mirrors file downloader broadcasts on the episode screen: a progress text and bar while bytes
 * arrive, and a final status when a download is cancelled or fails. Each branch acts only when the
 * FROM_URI extra is non-empty and equals the activity's current file URL. The progress bar view is
 * looked up once and kept in the activity's downloadProgress field, which the cache receiver also
 * hides when a download completes.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast17361_Episode$FileDownloaderReceiver extends BroadcastReceiver {

    /**
     * The activity whose status line, progress bar and menu items the broadcasts update; set once
     * by the constructor.
     */
    final Podcast17361_Episode episode;
    
    public Podcast17361_Episode$FileDownloaderReceiver(Podcast17361_Episode episode) {
        this.episode = episode;
    }
    
    
    @Override
    public void onReceive(Context context, Intent intent) {
        
        String action = intent.getAction();
        
        if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String url = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            
            if (url != null && url.length() > 0) {
                if (url.equals(episode.getCurrentFileUrl())) {
                    long progress = intent.getLongExtra("com.mivorio.dev529694.app550333.extra.PROGRESS_BYTES", 0);
                    long total = intent.getLongExtra("com.mivorio.dev529694.app550333.extra.TOTAL_BYTES", 0);
                    // A total of 0, which is also the default when the extra is absent, means the
                    // size is unknown, so only the received byte count is shown and the bar is
                    // left as it is.
                    if (total > 0) {
                        episode.setStatusMessage(TimeFormatter.formatDownloadProgress(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize)));
                        // ProgressBar works with int values, so both long byte counts are scaled
                        // with toKilobytes before being used as max and progress.
                        int progressMbs = TimeFormatter.toKilobytes(progress);
                        int totalMbs = TimeFormatter.toKilobytes(total);
                        if (episode.downloadProgress == null) {
                            episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                        }
                        if (episode.downloadProgress != null) {
                            episode.downloadProgress.setMax(totalMbs);
                            episode.downloadProgress.setProgress(progressMbs);
                            // The bar stays visible while progress is below the total in these
                            // scaled units and hides once it reaches it.
                            episode.downloadProgress.setVisibility((progressMbs < totalMbs ? View.VISIBLE : View.GONE));
                        }
                    } else {
                        episode.setStatusMessage(TimeFormatter.formatDownloadProgress(context, progress, context.getString(R.string.downloading_x_bytesize)));
                    }

                    // Menu items are refreshed on every progress event; updateMenuItems
                    // invalidates the menu only when a visibility actually changes.
                    episode.updateMenuItems();
                }
            }
        } else if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String url = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            
            if (url != null && url.length() > 0) {
                if (url.equals(episode.getCurrentFileUrl())) {
                    // Cancellation and errors both hide the bar and refresh the menu items so they
                    // match the new cache status.
                    episode.showStatus(CacheStatus.CANCELLED);
                    
                    if (episode.downloadProgress == null) {
                        episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                    }
                    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setVisibility(View.GONE);
                    }
                    
                    episode.updateMenuItems();
                }
            }
        } else if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR".equals(action)) {
            String url = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            
            if (url != null && url.length() > 0) {
                if (url.equals(episode.getCurrentFileUrl())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
                    
                    // A non-empty error text from the downloader replaces the generic ERROR label.
                    if (errorMessage != null && errorMessage.length() > 0) {
                        episode.setStatusMessage(context.getString(R.string.error_message, errorMessage));
                    } else {
                        episode.showStatus(CacheStatus.ERROR);
                    }

                    if (episode.downloadProgress == null) {
                        episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                    }
                    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setVisibility(View.GONE);
                    }
                    
                    episode.updateMenuItems();
                }
            }
        }
    }

}
