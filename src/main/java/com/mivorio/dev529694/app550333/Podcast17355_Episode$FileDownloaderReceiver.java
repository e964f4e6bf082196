/*
 * Relays file downloader broadcasts to the episode activity. Progress updates the status text and
 * the download bar, while cancel and error hide the bar and show the outcome. Each branch acts
 * only when the broadcast's URI is the displayed track's URL. Each one ends by refreshing the
 * download menu, so its items follow the new state.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast17355_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    final Podcast17355_Episode episode;
    
    public Podcast17355_Episode$FileDownloaderReceiver(Podcast17355_Episode episode) {
        this.episode = episode;
    }
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Get the action
		String action = intent.getAction();
		
		if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String uriString = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (uriString != null && uriString.length() > 0 && uriString.equals(episode.getCurrentUrl())) {
                long progressBytes = intent.getLongExtra("com.mivorio.dev529694.app550333.extra.PROGRESS_BYTES", 0l);
                long totalBytes = intent.getLongExtra("com.mivorio.dev529694.app550333.extra.TOTAL_BYTES", 0l);
                // A total of 0, which is also the default when the extra is missing, means the
                // size is unknown; then only the bytes received so far are shown and the bar is
                // left as it is.
                if (totalBytes > 0) {
                	episode.setStatusText(TimeFormatter.formatDownloadProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
                	// Both counts go through toKilobytes, which turns the long byte values into
                	// the int scale that setMax and setProgress take.
                	int progress = TimeFormatter.toKilobytes(progressBytes);
                	int total = TimeFormatter.toKilobytes(totalBytes);
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setMax(total);
						episode.downloadProgress.setProgress(progress);
						// The bar stays visible while progress is below total and hides once the
						// two meet, e.g. 300 of 1000 shows it and 1000 of 1000 hides it.
						episode.downloadProgress.setVisibility(progress < total ? View.VISIBLE : View.GONE);
					}
                } else {
                	episode.setStatusText(TimeFormatter.formatDownloadProgress(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
                }
                episode.updateDownloadMenu();
            }
		} else if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String uriString = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (uriString != null && uriString.length() > 0 && uriString.equals(episode.getCurrentUrl())) {
                // It's our URL, so update the download menu
				Podcast17355_Episode.displayStatus(episode, CacheStatus.CANCELLED);
				// The bar is found on first use and cached in the activity's field, with the same
				// steps as the activity's hideDownloadProgress.
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateDownloadMenu();
            }
		} else if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR".equals(action)) {
            String uriString = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (uriString != null && uriString.length() > 0 && uriString.equals(episode.getCurrentUrl())) {
                // It's our URL, so update the download menu
                String error = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
                // A non-empty error message goes into the status text; otherwise the generic ERROR
                // label is shown.
                if (error != null && error.length() > 0) {
                	episode.setStatusText(context.getString(R.string.error_message, error));
                } else {
					Podcast17355_Episode.displayStatus(episode, CacheStatus.ERROR);
                }
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateDownloadMenu();
            }
		}
	}
}
