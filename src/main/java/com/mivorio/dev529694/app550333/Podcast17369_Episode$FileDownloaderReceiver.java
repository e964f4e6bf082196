/*
 * Follows the file downloader's broadcasts for the episode on screen. It turns byte counts into a
 * status message and a download progress bar, and hides that bar on cancel or error. Each branch
 * first compares the FROM_URI extra with the screen's current URI, so downloads of other items
 * change nothing here. Each handled branch ends with updateOptionsMenu, so the download, cancel
 * and delete entries follow the new state. A DOWNLOADED broadcast matches no branch.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast17369_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
    /**
     * Screen this receiver updates; set once by the constructor.
     */
    final Podcast17369_Episode episode;
    
    public Podcast17369_Episode$FileDownloaderReceiver(final Podcast17369_Episode episode) {
        super();
        this.episode = episode;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS".equals(action)) {
            final String stringExtra = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (stringExtra != null && stringExtra.length() > 0 && stringExtra.equals(this.episode.getCurrentUri())) {
                final long longExtra = intent.getLongExtra("com.mivorio.dev529694.app550333.extra.PROGRESS_BYTES", 0L);
                final long longExtra2 = intent.getLongExtra("com.mivorio.dev529694.app550333.extra.TOTAL_BYTES", 0L);
                // A missing or zero TOTAL_BYTES means the size is unknown. That case takes the
                // else branch, which shows only the downloaded amount and leaves the bar
                // untouched.
                if (longExtra2 > 0L) {
                    this.episode.setStatusMessage(TimeFormatter.formatDownloadProgress(context, longExtra, longExtra2, context.getString(R.string.downloading_x_of_y_bytesize)));
                    // Progress and total pass through the same toKilobytes conversion, so both
                    // share one scale. ProgressBar takes int values, while the extras are long.
                    final int progress = TimeFormatter.toKilobytes(longExtra);
                    final int max = TimeFormatter.toKilobytes(longExtra2);
                    // The bar is looked up lazily and kept in the screen's field for later
                    // broadcasts.
                    if (this.episode.downloadProgress == null) {
                        this.episode.downloadProgress = (ProgressBar) this.episode.findViewById(R.id.download_progress);
                    }
                    if (this.episode.downloadProgress != null) {
                        this.episode.downloadProgress.setMax(max);
                        this.episode.downloadProgress.setProgress(progress);
                        final ProgressBar downloadProgress = this.episode.downloadProgress;
                        int visibility;
                        // 0 and 8 are View.VISIBLE and View.GONE. With converted values 300 of 512
                        // the bar shows; with 512 of 512 it is hidden.
                        if (progress < max) {
                            visibility = 0;
                        }
                        else {
                            visibility = 8;
                        }
                        downloadProgress.setVisibility(visibility);
                    }
                }
                else {
                    // Unknown total: the message uses the single-value downloading_x_bytesize
                    // format.
                    this.episode.setStatusMessage(TimeFormatter.formatDownloadProgress(context, longExtra, context.getString(R.string.downloading_x_bytesize)));
                }
                this.episode.updateOptionsMenu();
            }
        }
        else if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED".equals(action)) {
            final String stringExtra2 = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (stringExtra2 != null && stringExtra2.length() > 0 && stringExtra2.equals(this.episode.getCurrentUri())) {
                // The status label is set before the bar is hidden, and the menu is refreshed
                // last.
                this.episode.updateStatus(CacheStatus.CANCELLED);
                if (this.episode.downloadProgress == null) {
                    this.episode.downloadProgress = (ProgressBar) this.episode.findViewById(R.id.download_progress);
                }
                if (this.episode.downloadProgress != null) {
                    this.episode.downloadProgress.setVisibility(View.GONE);
                }
                this.episode.updateOptionsMenu();
            }
        }
        else if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR".equals(action)) {
            final String stringExtra3 = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (stringExtra3 != null && stringExtra3.length() > 0 && stringExtra3.equals(this.episode.getCurrentUri())) {
                final String stringExtra4 = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
                // A non-empty error text is shown through error_message; otherwise the generic
                // ERROR label appears.
                if (stringExtra4 != null && stringExtra4.length() > 0) {
                    this.episode.setStatusMessage(context.getString(R.string.error_message, new Object[] { stringExtra4 }));
                }
                else {
                    this.episode.updateStatus(CacheStatus.ERROR);
                }
                // The bar is hidden on error too, so a failed download leaves no partly filled
                // bar.
                if (this.episode.downloadProgress == null) {
                    this.episode.downloadProgress = (ProgressBar) this.episode.findViewById(R.id.download_progress);
                }
                if (this.episode.downloadProgress != null) {
                    this.episode.downloadProgress.setVisibility(View.GONE);
                }
                this.episode.updateOptionsMenu();
            }
        }
    }
}
