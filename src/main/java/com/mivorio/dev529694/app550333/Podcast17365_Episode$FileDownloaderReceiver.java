/*
 * Reflects file-download broadcasts on the episode screen: progress, cancellation and errors. Each
 * branch acts only when the FROM_URI extra is non-empty and equals the URI of the track the screen
 * shows. A progress update writes a status text and drives the download progress bar, while
 * cancellation and errors hide that bar. Every matching branch ends by refreshing the download
 * menu items through updateMenuItems.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast17365_Episode$FileDownloaderReceiver extends BroadcastReceiver {

	/**
	 * The episode activity whose views and menu items are updated.
	 */
	final Podcast17365_Episode episode;

	public Podcast17365_Episode$FileDownloaderReceiver(Podcast17365_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS".equals(action)) {
            // File currently downloading
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            // Empty URIs are dropped first because getCurrentUri returns "" when no track is
            // shown, and "" would otherwise match.
            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(episode.getCurrentUri())) {
                    long progressBytes = intent.getLongExtra("com.mivorio.dev529694.app550333.extra.PROGRESS_BYTES", 0);
                    long totalBytes = intent.getLongExtra("com.mivorio.dev529694.app550333.extra.TOTAL_BYTES", 0);
                    // A total of 0, which is also the default when the extra is missing, means the
                    // size is unknown. In that case only the amount downloaded so far is written,
                    // and the progress bar keeps whatever state it had.
                    if (totalBytes > 0) {
                        episode.setStatusText(TimeFormatter.formatDownloadProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
                        // Both values are converted to kilobytes as int, because ProgressBar takes
                        // int values while the byte counts arrive as long.
                        int currentProgress = TimeFormatter.toKilobytes(progressBytes);
                        int maximumProgress = TimeFormatter.toKilobytes(totalBytes);
                        if (episode.downloadProgress == null) {
                            episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                        }
                        if (episode.downloadProgress != null) {
                            episode.downloadProgress.setMax(maximumProgress);
                            episode.downloadProgress.setProgress(currentProgress);
                            // The bar hides itself once the download reaches its total, for
                            // example when currentProgress equals maximumProgress, and shows while
                            // it is below.
                            episode.downloadProgress.setVisibility(currentProgress < maximumProgress ? View.VISIBLE : View.GONE);
                        }
                    }
                    else {
                        episode.setStatusText(TimeFormatter.formatDownloadProgress(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
                    }
                    episode.updateMenuItems();
                }
            }
        }
        else if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(episode.getCurrentUri())) {
                    episode.updateStatusText(CacheStatus.CANCELLED);
                    // The bar is looked up lazily and stored on the episode, so the other
                    // receivers reuse the same view.
                    if (episode.downloadProgress == null) {
                        episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                    }
                    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setVisibility(View.GONE);
                    }
                    episode.updateMenuItems();
                }
            }
        }
        else if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(episode.getCurrentUri())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
                    // A non-empty message goes into the error_message string. Otherwise the
                    // generic ERROR label is shown.
                    if (errorMessage != null && errorMessage.length() > 0) {
                        episode.setStatusText(context.getString(R.string.error_message, errorMessage));
                    }
                    else {
                        episode.updateStatusText(CacheStatus.ERROR);
                    }
                    if (episode.downloadProgress == null) {
                        episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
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
