/*
 * Shows download progress, cancellation and errors from the file downloader on a
 * Podcast17353_Episode, for the episode's current URL only. Each event updates the status text,
 * sizes or hides the episode's shared download progress bar, and then calls updateMenuItems so the
 * download, cancel and delete items match the new state.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast17353_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
    final Podcast17353_Episode episode;

    public Podcast17353_Episode$FileDownloaderReceiver(final Podcast17353_Episode episode) {
       super();
        this.episode = episode;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS".equals(action)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(this.episode.getCurrentUrl())) {
						final long progressBytes = intent.getLongExtra("com.mivorio.dev529694.app550333.extra.PROGRESS_BYTES", 0L);
						final long totalBytes = intent.getLongExtra("com.mivorio.dev529694.app550333.extra.TOTAL_BYTES", 0L);
						// With a known total the text shows "x of y" and the bar is driven; with a
						// total of 0 or less only the amount so far is shown and the bar is left
						// as it was.
						if (totalBytes > 0L) {
								this.episode.showStatusText(TimeFormatter.formatDownloadProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
								// ProgressBar max and progress are ints, so both long byte counts
								// are converted by TimeFormatter.toKilobytes before use.
								final int progress = TimeFormatter.toKilobytes(progressBytes);
								final int total = TimeFormatter.toKilobytes(totalBytes);
								if (this.episode.downloadProgress == null) {
									this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
								}
								if (this.episode.downloadProgress != null) {
									this.episode.downloadProgress.setMax(total);
									this.episode.downloadProgress.setProgress(progress);
									// The bar stays visible while progress is below total and
									// hides once they meet; e.g. converted values 1200 of 4800
									// keep it shown, 4800 of 4800 hide it.
									this.episode.downloadProgress.setVisibility((progress < total) ? View.VISIBLE : View.GONE);
								}
						}
						else {
								this.episode.showStatusText(TimeFormatter.formatDownloadProgress(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
						}
						this.episode.updateMenuItems();
					}
        }
        else if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED".equals(action)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(this.episode.getCurrentUrl())) {
               this.episode.showStatus(CacheStatus.CANCELLED);
               // Looked up lazily here as well, since a cancel can arrive before any progress
               // event found the bar.
               if (this.episode.downloadProgress == null) {
                  this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
               }
               if (this.episode.downloadProgress != null) {
                  this.episode.downloadProgress.setVisibility(View.GONE);
               }
               this.episode.updateMenuItems();
            }
        }
        else if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR".equals(action)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(this.episode.getCurrentUrl())) {
            final String errorMessage = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
            // Non-empty error text goes into the error_message format string; otherwise the
            // generic ERROR label is shown.
            if (errorMessage != null && errorMessage.length() > 0) {
               this.episode.showStatusText(context.getString(R.string.error_message, errorMessage));
            }
            else {
               this.episode.showStatus(CacheStatus.ERROR);
            }
            if (this.episode.downloadProgress == null) {
               this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
            }
            if (this.episode.downloadProgress != null) {
               this.episode.downloadProgress.setVisibility(View.GONE);
            }
            this.episode.updateMenuItems();
        }
        }
    }
}
