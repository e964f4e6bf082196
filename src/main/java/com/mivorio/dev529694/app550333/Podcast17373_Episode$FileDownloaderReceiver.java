/*
 * Shows the file downloader's progress for the episode's current URL. PROGRESS writes a byte-count
 * status message and, when the total size is known, drives a progress bar scaled to kilobytes;
 * CANCELLED and ERROR set the status and hide the bar. Every handled action ends by refreshing the
 * episode's download menu items.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast17373_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    /**
     * Episode whose status line, progress bar field and menu items this receiver updates.
     */
    final Podcast17373_Episode episode;

    public Podcast17373_Episode$FileDownloaderReceiver(Podcast17373_Episode episode) {
        super();
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String downloadUrl = intent.getStringExtra(
                "com.mivorio.dev529694.app550333.extra.FROM_URI");
            // Only downloads whose source URI equals the shown track's URL are reflected; an empty
            // extra is rejected so it cannot match the empty URL getCurrentUrl() gives with no
            // track loaded.
            if (downloadUrl != null
                && downloadUrl.length() > 0) {
                String currentUrl = episode.getCurrentUrl();
                if (downloadUrl.equals(currentUrl)) {
                    long progress = intent.getLongExtra(
                        "com.mivorio.dev529694.app550333.extra.PROGRESS_BYTES", 0L);
                    long total = intent.getLongExtra(
                        "com.mivorio.dev529694.app550333.extra.TOTAL_BYTES", 0L);
                    // A total of 0, including a missing TOTAL_BYTES extra, means the size is
                    // unknown, so the message without a total is used and the bar is not touched.
                    if (total > 0) {
                        String messageTemplate = context.getString(R.string.downloading_x_of_y_bytesize);
                        String status =
                            TimeFormatter.formatDownloadProgress(context, progress, total, messageTemplate);
                        episode.setStatusMessage(status);
                        // ProgressBar takes int values while byte counts are longs, so both are
                        // first converted with TimeFormatter.toKilobytes and only then cast,
                        // keeping large files within int range.
                        long kbProgress = TimeFormatter.toKilobytes(progress);
                        long kbTotal = TimeFormatter.toKilobytes(total);
                        int progress2p = (int)kbProgress;
                        int total2p = (int)kbTotal;
                        // Show download progress bar.
                        if (episode.downloadProgress == null) {
                            episode.downloadProgress =
                                (ProgressBar)episode.findViewById(R.id.download_progress);
                        }
                        if (episode.downloadProgress != null) {
                            // Max is set before progress so the new value is checked against the
                            // new maximum rather than the previous one.
                            episode.downloadProgress.setMax(total2p);
                            // The bar stays visible while converted progress is below the total
                            // and is hidden once they meet, e.g. 300 of 512 is shown, 512 of 512
                            // is hidden.
                            episode.downloadProgress.setProgress(progress2p);
                            // Hide when complete.
                            episode.downloadProgress.setVisibility(
                                progress2p < total2p
                                    ? View.VISIBLE
                                    : View.GONE);
                        }
                    } else {
                        // Indeterminate total size.
                        String messageTemplate = context.getString(R.string.downloading_x_bytesize);
                        String status =
                            TimeFormatter.formatDownloadProgress(context, progress, messageTemplate);
                        episode.setStatusMessage(status);
                    }
                    episode.updateDownloadItems();
                }
            }
        } else if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED".equals(action)) {
            // Download cancelled.
            String downloadUrl = intent.getStringExtra(
                "com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (downloadUrl != null
                && downloadUrl.length() > 0) {
                String currentUrl = episode.getCurrentUrl();
                if (downloadUrl.equals(currentUrl)) {
                    // A cancelled download shows CANCELLED and hides the bar, looking it up first
                    // if no earlier broadcast has.
                    episode.setStatusText(CacheStatus.CANCELLED);
                    // Hide download progress bar.
                    if (episode.downloadProgress == null) {
                        episode.downloadProgress =
                            (ProgressBar)episode.findViewById(R.id.download_progress);
                    }
                    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setVisibility(View.GONE);
                    }
                    episode.updateDownloadItems();
                }
            }
        } else if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR".equals(action)) {
            // Display error.
            String downloadUrl = intent.getStringExtra(
                "com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (downloadUrl != null
                && downloadUrl.length() > 0) {
                String currentUrl = episode.getCurrentUrl();
                if (downloadUrl.equals(currentUrl)) {
                    String message = intent.getStringExtra(
                        "com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
                    // A non-empty error text is formatted into the error_message resource;
                    // otherwise the generic ERROR label is shown.
                    if (message != null
                        && message.length() > 0) {
                        String message2 = context.getString(
                            R.string.error_message, message);
                        episode.setStatusMessage(message2);
                    } else {
                        episode.setStatusText(CacheStatus.ERROR);
                    }
                    // Hide download progress bar.
                    if (episode.downloadProgress == null) {
                        episode.downloadProgress =
                            (ProgressBar)episode.findViewById(R.id.download_progress);
                    }
                    if (episode.downloadProgress != null) {
                        // The bar is hidden on error so a stalled partial value does not stay on
                        // screen.
                        episode.downloadProgress.setVisibility(View.GONE);
                    }
                    episode.updateDownloadItems();
                }
            }
        }
    }
}
