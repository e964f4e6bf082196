/*
 * Shows FileDownloader progress, cancellation and errors for the episode on screen. Each branch
 * acts only when the FROM_URI extra equals the displayed track's URL; it then updates the status
 * text and the download progress bar and has the episode recompute its download, cancel and delete
 * menu items. The receiver holds nothing but the episode reference, so all state it changes lives
 * on the episode.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast17372_Episode$FileDownloaderReceiver
        extends BroadcastReceiver
{
    final Podcast17372_Episode episode;

    public Podcast17372_Episode$FileDownloaderReceiver(Podcast17372_Episode episode)
    {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS".equals(action))
        {
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            // Null or empty URIs are skipped before comparing with the displayed track's URL.
            if ((fromUri != null) && (fromUri.length() > 0))
            {
                String currentUrl = this.episode.getCurrentUrl();
                if (fromUri.equals(currentUrl))
                {
                    long bytes = intent.getLongExtra("com.mivorio.dev529694.app550333.extra.PROGRESS_BYTES", 0L);
                    long total = intent.getLongExtra("com.mivorio.dev529694.app550333.extra.TOTAL_BYTES", 0L);
                    // With a known total, the text shows bytes of total and the bar fills; with
                    // total 0 (unknown length, also the default when the extra is missing) only
                    // the byte count is shown and the bar is left untouched.
                    if (total > 0L)
                    {
                        episode.setStatusText(TimeFormatter.formatDownloadProgress(context, bytes, total, context.getString(R.string.downloading_x_of_y_bytesize)));

                        // Both byte counts go through TimeFormatter.toKilobytes, which returns
                        // int, because ProgressBar takes int max and progress values while the
                        // extras are long.
                        int byteCount = TimeFormatter.toKilobytes(bytes);
                        int totalCount = TimeFormatter.toKilobytes(total);
                        if (episode.downloadProgress == null) {
                            episode.downloadProgress = ((ProgressBar)episode.findViewById(R.id.download_progress));
                        }
                        if (episode.downloadProgress != null)
                        {
                            episode.downloadProgress.setMax(totalCount);
                            episode.downloadProgress.setProgress(byteCount);
                            // The bar stays visible while the download is incomplete and hides
                            // once byteCount reaches totalCount; for example 512 of 2048 shows it
                            // and 2048 of 2048 hides it.
                            episode.downloadProgress.setVisibility(byteCount < totalCount ? View.VISIBLE : View.GONE);
                        }
                    }
                    else
                    {
                        episode.setStatusText(TimeFormatter.formatDownloadProgress(context, bytes, context.getString(R.string.downloading_x_bytesize)));
                    }
                    episode.updateDownloadItems();
                }
            }
        }
        else if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED".equals(action))
        {
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0))
            {
                String currentUrl = this.episode.getCurrentUrl();
                if (fromUri.equals(currentUrl))
                {
                    // Cancel shows the CANCELLED label and hides the bar, so it does not keep
                    // showing the last partial value.
                    Podcast17372_Episode.showStatus(episode, CacheStatus.CANCELLED);
                    if (episode.downloadProgress == null) {
                        episode.downloadProgress = ((ProgressBar)episode.findViewById(R.id.download_progress));
                    }
                    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setVisibility(View.GONE);
                    }
                    episode.updateDownloadItems();
                }
            }
        }
        else if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR".equals(action))
        {
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0))
            {
                String currentUrl = this.episode.getCurrentUrl();
                if (fromUri.equals(currentUrl))
                {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
                    // A non-empty ERROR_MESSAGE is formatted into error_message; otherwise the
                    // generic ERROR label is shown. The bar is hidden either way.
                    if ((errorMessage != null) && (errorMessage.length() > 0))
                    {
                        String error = context.getString(R.string.error_message, new Object[] { errorMessage });

                        episode.setStatusText(error);
                    }
                    else
                    {
                        Podcast17372_Episode.showStatus(episode, CacheStatus.ERROR);
                    }
                    if (episode.downloadProgress == null) {
                        episode.downloadProgress = ((ProgressBar)episode.findViewById(R.id.download_progress));
                    }
                    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setVisibility(View.GONE);
                    }
                    episode.updateDownloadItems();
                }
            }
        }
    }
}
