/*
 * Reflects file downloader broadcasts for the displayed track on the episode screen. For each
 * action it reads the FROM_URI extra and ignores the broadcast unless that extra equals the
 * episode's current URI. It then writes progress or the outcome into the status line, the download
 * progress bar and the options menu. Progress fills the bar only when the total size is known;
 * cancel and error hide the bar.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17357_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    final Podcast17357_Episode episode;

    public Podcast17357_Episode$FileDownloaderReceiver(Podcast17357_Episode episode) {
        super();
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action;

        action = intent.getAction();
        if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(this.episode.getCurrentUri())) {
                    long bytesRead = intent.getLongExtra("com.mivorio.dev529694.app550333.extra.PROGRESS_BYTES", 0L);
                    long bytesTotal = intent.getLongExtra("com.mivorio.dev529694.app550333.extra.TOTAL_BYTES", 0L);

                    // A total of 0, the default when the extra is missing, gets the bytes-only
                    // message and leaves the bar as it is. With a total, both counts pass through
                    // toKilobytes to setDownloadProgress, which keeps the bar visible until the
                    // downloaded amount reaches the total.
                    if (bytesTotal > 0L) {
                        this.episode.setStatusMessage(TimeFormatter.formatDownloadProgress(context, bytesRead, bytesTotal,
                                context.getString(R.string.downloading_x_of_y_bytesize)));

                        this.episode.setDownloadProgress(TimeFormatter.toKilobytes(bytesRead),
                                TimeFormatter.toKilobytes(bytesTotal));
                    } else {
                        this.episode.setStatusMessage(TimeFormatter.formatDownloadProgress(context, bytesRead,
                                context.getString(R.string.downloading_x_bytesize)));
                    }

                    // Menu visibility is rechecked on every progress event; updateMenuItems
                    // invalidates the menu only when a visibility actually changes.
                    this.episode.updateMenuItems();
                }
            }
        } else if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(this.episode.getCurrentUri())) {
                    this.episode.setStatusText(CacheStatus.CANCELLED);

                    this.episode.hideDownloadProgress();
                    this.episode.updateMenuItems();
                }
            }
        } else if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(this.episode.getCurrentUri())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");

                    // A non-empty message from the downloader is shown in the error_message
                    // format; otherwise the generic ERROR label is used.
                    if (errorMessage != null && errorMessage.length() > 0) {
                        this.episode.setStatusMessage(context.getString(R.string.error_message, errorMessage));
                    } else {
                        this.episode.setStatusText(CacheStatus.ERROR);
                    }

                    this.episode.hideDownloadProgress();
                    this.episode.updateMenuItems();
                }
            }
        }
    }
}
