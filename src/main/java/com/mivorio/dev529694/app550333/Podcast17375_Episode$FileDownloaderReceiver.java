/*
 * Reflects the file downloader's progress, cancel and error broadcasts on the episode screen for
 * the track it shows. Each branch matches the FROM_URI extra against getCurrentFile(). It then
 * updates the status text and the lazily looked-up download progress bar, and finally refreshes
 * the download menu items. Byte counts are turned into kilobytes before they reach the progress
 * bar.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast17375_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
    /**
     * Activity whose status line, progress bar and menu items are updated; set once in the
     * constructor.
     */
    final Podcast17375_Episode episode;

    public Podcast17375_Episode$FileDownloaderReceiver(Podcast17375_Episode episode)
    {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS".equals(action))
        {
            String url = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            // Null or empty URLs are skipped so they cannot match the "" that getCurrentFile()
            // returns when no track is shown.
            if (url != null && url.length() > 0)
            {
                if (url.equals(this.episode.getCurrentFile()))
                {
                    long progress = intent.getLongExtra("com.mivorio.dev529694.app550333.extra.PROGRESS_BYTES", 0L);
                    long total = intent.getLongExtra("com.mivorio.dev529694.app550333.extra.TOTAL_BYTES", 0L);
                    // A total of 0, which is also the default when the extra is missing, means the
                    // size is unknown. In that case only the downloaded amount is shown and the
                    // progress bar is left untouched.
                    if (total > 0L)
                    {
                        this.episode.showStatusText(TimeFormatter.formatDownloadProgress(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize)));
                        // ProgressBar takes int max and progress values, so both long byte counts
                        // go through toKilobytes first and are compared in that unit.
                        int progressAdj = TimeFormatter.toKilobytes(progress);
                        int totalAdj = TimeFormatter.toKilobytes(total);
                        if (this.episode.downloadProgress == null)
                        {
                            this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
                        }

                        if (this.episode.downloadProgress != null)
                        {
                            this.episode.downloadProgress.setMax(totalAdj);
                            this.episode.downloadProgress.setProgress(progressAdj);
                            // The bar hides itself once progress reaches the total. For example,
                            // with max 5000 and progress 2500 it stays VISIBLE; with progress 5000
                            // it becomes GONE.
                            this.episode.downloadProgress.setVisibility(progressAdj < totalAdj ? View.VISIBLE : View.GONE);
                        }
                    }
                    else
                    {
                        this.episode.showStatusText(TimeFormatter.formatDownloadProgress(context, progress, context.getString(R.string.downloading_x_bytesize)));
                    }

                    this.episode.updateDownloadItems();
                }
            }
        }
        else if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED".equals(action))
        {
            String url = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (url != null && url.length() > 0)
            {
                if (url.equals(this.episode.getCurrentFile()))
                {
                    // A cancelled download shows CANCELLED, hides the progress bar and refreshes
                    // the menu, so Download can be offered again.
                    this.episode.showStatus(CacheStatus.CANCELLED);
                    if (this.episode.downloadProgress == null)
                    {
                        this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
                    }

                    if (this.episode.downloadProgress != null)
                    {
                        this.episode.downloadProgress.setVisibility(View.GONE);
                    }

                    this.episode.updateDownloadItems();
                }
            }
        }
        else if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR".equals(action))
        {
            String url = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (url != null && url.length() > 0)
            {
                if (url.equals(this.episode.getCurrentFile()))
                {
                    // A non-empty message from the downloader is shown through the error_message
                    // resource. Otherwise the generic ERROR label is used. The progress bar is
                    // hidden in both cases.
                    String errorMessage = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0)
                    {
                        this.episode.showStatusText(context.getString(R.string.error_message, errorMessage));
                    }
                    else
                    {
                        this.episode.showStatus(CacheStatus.ERROR);
                    }

                    if (this.episode.downloadProgress == null)
                    {
                        this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
                    }

                    if (this.episode.downloadProgress != null)
                    {
                        this.episode.downloadProgress.setVisibility(View.GONE);
                    }

                    this.episode.updateDownloadItems();
                }
            }
        }
    }
}
