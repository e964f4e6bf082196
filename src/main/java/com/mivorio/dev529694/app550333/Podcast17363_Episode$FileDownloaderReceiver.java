/*
 * Reflects file-download broadcasts for the track the episode screen is showing. Each action is
 * acted on only when its FROM_URI matches episode.getCurrentUri(). PROGRESS writes a byte-count
 * status line and drives the download progress bar, while CANCELLED and ERROR set a final status
 * and hide that bar. Every matching event then refreshes the options menu, so the download, cancel
 * and delete items follow the new state.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast17363_Episode$FileDownloaderReceiver extends BroadcastReceiver {

    final Podcast17363_Episode episode;

    public Podcast17363_Episode$FileDownloaderReceiver(Podcast17363_Episode episode) {
        super();
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action, including the DOWNLOADED action that the filter in onStart also
        // admits, matches no branch and is ignored here.
        String action = intent.getAction();
        if("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {
                long downloadedBytes = intent.getLongExtra("com.mivorio.dev529694.app550333.extra.PROGRESS_BYTES", 0L);
                long totalBytes = intent.getLongExtra("com.mivorio.dev529694.app550333.extra.TOTAL_BYTES", 0L);
                // A known total selects the "x of y" text and a determinate bar. A total of 0,
                // whether missing or unknown, shows only the downloaded size and leaves the bar as
                // it was.
                if(totalBytes > 0L) {
                    episode.setStatusText(TimeFormatter.formatDownloadProgress(context, downloadedBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
                    // ProgressBar takes int values, so both byte counts pass through the same
                    // TimeFormatter.toKilobytes conversion before use.
                    final int downloadedBlocks = TimeFormatter.toKilobytes(downloadedBytes);
                    final int totalBlocks = TimeFormatter.toKilobytes(totalBytes);
                    if(episode.downloadProgress == null) {
                        episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                    }
                    if(episode.downloadProgress != null) {
                        episode.downloadProgress.setMax(totalBlocks);
                        episode.downloadProgress.setProgress(downloadedBlocks);
                        // The bar hides once the converted downloaded count reaches the total:
                        // both converting to 500 gives GONE, while 250 of 500 keeps it VISIBLE.
                        episode.downloadProgress.setVisibility(downloadedBlocks < totalBlocks ? View.VISIBLE : View.GONE);
                    }
                }
                else {
                    episode.setStatusText(TimeFormatter.formatDownloadProgress(context, downloadedBytes, context.getString(R.string.downloading_x_bytesize)));
                }
                episode.refreshMenuItems();
            }
        }
        else if("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {
                // Cancel sets the CANCELLED label and hides the bar, looking the bar up first if
                // it was never cached.
                episode.setStatus(CacheStatus.CANCELLED);
                if(episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                }
                if(episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                episode.refreshMenuItems();
            }
        }
        else if("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
                // A non-empty message is shown through the error_message format; otherwise the
                // generic ERROR label is used.
                if(errorMessage != null && errorMessage.length() > 0) {
                    episode.setStatusText(context.getString(R.string.error_message, errorMessage));
                }
                else {
                    episode.setStatus(CacheStatus.ERROR);
                }
                if(episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                }
                if(episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                episode.refreshMenuItems();
            }
        }
    }
}
