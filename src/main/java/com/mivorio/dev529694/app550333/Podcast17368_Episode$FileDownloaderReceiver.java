/*
 * Turns download broadcasts for the current episode into status text, a download progress bar and
 * menu updates on the episode screen. It handles PROGRESS, CANCELLED and ERROR; any broadcast
 * whose FROM_URI is not the displayed episode's URI is ignored. PROGRESS formats a byte count,
 * with or without a known total, and scales the bar. CANCELLED and ERROR hide the bar and refresh
 * the menu so the download items match the new state.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast17368_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    /**
     * Screen whose status text, progress bar and menu items are updated.
     */
    final Podcast17368_Episode activity;

    public Podcast17368_Episode$FileDownloaderReceiver(Podcast17368_Episode episode) {
        activity = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentUri())) {
                long progress = intent.getLongExtra("com.mivorio.dev529694.app550333.extra.PROGRESS_BYTES", 0L);
                long totalSize = intent.getLongExtra("com.mivorio.dev529694.app550333.extra.TOTAL_BYTES", 0L);
                int bar;
                // A missing or zero TOTAL_BYTES means the size is unknown. The status then shows
                // only the bytes received, and the progress bar is left unchanged.
                if (totalSize > 0L) {
                    activity.setStatusMessage(TimeFormatter.formatDownloadProgress(context, progress, totalSize, context.getString(R.string.downloading_x_of_y_bytesize)));
                    // Both values pass through the same TimeFormatter.toKilobytes call, so
                    // progress and max share one scale and fit ProgressBar's int range.
                    bar = TimeFormatter.toKilobytes(progress);
                    int maxBar = TimeFormatter.toKilobytes(totalSize);
                    if (activity.downloadProgress == null) {
                        activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
                    }

                    if (activity.downloadProgress != null) {
                        activity.downloadProgress.setMax(maxBar);
                        activity.downloadProgress.setProgress(bar);
                        // The bar stays visible while bar is below maxBar. For example, 300 out of
                        // 1200 shows it; once bar reaches 1200 on the final update it is hidden.
                        activity.downloadProgress.setVisibility(bar < maxBar ? View.VISIBLE : View.GONE);
                    }
                } else {
                    activity.setStatusMessage(TimeFormatter.formatDownloadProgress(context, progress, context.getString(R.string.downloading_x_bytesize)));
                }

                // The menu refresh runs on every progress broadcast. updateMenuItems only
                // invalidates the options menu when a visibility actually changes.
                activity.updateMenuItems();
            }
        } else if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentUri())) {
                activity.showStatus(CacheStatus.CANCELLED);
                if (activity.downloadProgress == null) {
                    activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
                }

                if (activity.downloadProgress != null) {
                    activity.downloadProgress.setVisibility(View.GONE);
                }

                activity.updateMenuItems();
            }
        } else if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentUri())) {
                String error = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
                // A non-empty service message is shown inside error_message; otherwise the generic
                // ERROR status label is used.
                if (error != null && error.length() > 0) {
                    activity.setStatusMessage(context.getString(R.string.error_message, error));
                } else {
                    activity.showStatus(CacheStatus.ERROR);
                }

                if (activity.downloadProgress == null) {
                    activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
                }

                if (activity.downloadProgress != null) {
                    activity.downloadProgress.setVisibility(View.GONE);
                }

                activity.updateMenuItems();
            }
        }

    }
}
