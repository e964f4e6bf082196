/*
 * Shows file downloader progress, cancellation and errors on the episode screen, but only for the
 * shown track, matched through the FROM_URI extra. Progress with a known total fills a progress
 * bar scaled in kilobytes and writes an "x of y" status; without a total only the amount
 * downloaded so far is written. Cancellation and errors hide the bar. Every handled event ends
 * with updateMenuItems so the download, cancel and delete entries follow the new state.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast17377_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
  final Podcast17377_Episode episode;

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();

    // In every branch this variable holds the source URI; the error branch reads the message into
    // a separate variable.
    String errorMessage;

    if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS".equals(action))
    {
      errorMessage = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
      if ((errorMessage != null) && (errorMessage.length() > 0) && (errorMessage.equals(episode.getCurrentUri())))
      {
        long progressBytes = intent.getLongExtra("com.mivorio.dev529694.app550333.extra.PROGRESS_BYTES", 0L);
        long totalBytes = intent.getLongExtra("com.mivorio.dev529694.app550333.extra.TOTAL_BYTES", 0L);
        // A total of 0, from a missing extra or an unknown length, selects the format without a
        // total.
        if (totalBytes > 0L)
        {
          String progressString = TimeFormatter.formatDownloadProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize));
          episode.setStatusText(progressString);
          // Despite its name this is a kilobyte count, in the same unit as the bar's maximum; for
          // example, if the two conversions give 512 and 2048, the bar shows a quarter full.
          int percentDownloaded = TimeFormatter.toKilobytes(progressBytes);
          int totalSizeInKb = TimeFormatter.toKilobytes(totalBytes);
          if (episode.downloadProgress == null)
            episode.downloadProgress = ((ProgressBar)episode.findViewById(R.id.download_progress));
          if (episode.downloadProgress != null)
          {
            // The maximum is set before the progress because ProgressBar clamps progress to the
            // current maximum.
            episode.downloadProgress.setMax(totalSizeInKb);
            episode.downloadProgress.setProgress(percentDownloaded);
            // The bar hides itself once the downloaded kilobytes reach the total.
            episode.downloadProgress.setVisibility(percentDownloaded < totalSizeInKb ? View.VISIBLE : View.GONE);
          }
        }
        else
        {
          String progressString = TimeFormatter.formatDownloadProgress(context, progressBytes, context.getString(R.string.downloading_x_bytesize));
          episode.setStatusText(progressString);
        }
        episode.updateMenuItems();
      }
    }
    else if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED".equals(action)) {
      errorMessage = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
      if ((errorMessage != null) && (errorMessage.length() > 0) && (errorMessage.equals(episode.getCurrentUri())))
      {
        episode.showStatus(CacheStatus.CANCELLED);
        if (episode.downloadProgress == null) {
          episode.downloadProgress = ((ProgressBar)episode.findViewById(R.id.download_progress));
        }
        if (episode.downloadProgress != null) {
          episode.downloadProgress.setVisibility(View.GONE);
        }
        episode.updateMenuItems();
      }
    } else if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR".equals(action)) {
      errorMessage = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
      if ((errorMessage != null) && (errorMessage.length() > 0) && (errorMessage.equals(episode.getCurrentUri())))
      {
        // A non-empty message is shown through the error_message format string; otherwise the
        // generic ERROR label is used.
        String error = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
        if ((error != null) && (error.length() > 0))
          episode.setStatusText(context.getString(R.string.error_message, new Object[] { error }));
        else
          episode.showStatus(CacheStatus.ERROR);
        // The bar is found lazily and kept on the activity, like in the other receivers, and
        // hidden when the download fails.
        if (episode.downloadProgress == null)
          episode.downloadProgress = ((ProgressBar)episode.findViewById(R.id.download_progress));
        if (episode.downloadProgress != null)
          episode.downloadProgress.setVisibility(View.GONE);
        episode.updateMenuItems();
      }
    }
  }

  public Podcast17377_Episode$FileDownloaderReceiver(Podcast17377_Episode episode)
  {
    this.episode = episode;
  }
}
