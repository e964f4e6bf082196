/*
 * Turns file downloader broadcasts about the shown episode into status text, the download progress
 * bar and menu refreshes. PROGRESS shows byte counts and, when the total size is known, fills the
 * bar. CANCELLED and ERROR set the status and hide the bar. Broadcasts for any other URI are
 * ignored by comparing FROM_URI with the activity's getCurrentFileUrl.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast17376_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	/**
	 * Activity whose status text, progress bar and menu these broadcasts update.
	 */
	final Podcast17376_Episode activity;

	public Podcast17376_Episode$FileDownloaderReceiver(Podcast17376_Episode a) {
		activity = a;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String fromURI = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");

			// Download progress update, set message to indicate progress.
			if (fromURI != null && fromURI.length() > 0 && fromURI.equals(
					activity.getCurrentFileUrl())) {
                // Both byte counts default to 0 when the extras are missing.
                long progress =
						intent.getLongExtra("com.mivorio.dev529694.app550333.extra.PROGRESS_BYTES", 0L);
                long total =
						intent.getLongExtra("com.mivorio.dev529694.app550333.extra.TOTAL_BYTES", 0L);

				// A total of 0 means the size is unknown. Only the downloaded amount is shown
				// then, and the bar keeps its previous state.
				if (total > 0) {
					activity.showStatusMessage(
							TimeFormatter.formatDownloadProgress(context, progress, total,
                                    context.getString(R.string.downloading_x_of_y_bytesize)));

                    // Byte counts are longs, while the bar's max and progress are ints, so both
                    // values go through toKilobytes first.
                    int scaledProgress = TimeFormatter.toKilobytes(progress);
                    int scaledTotal = TimeFormatter.toKilobytes(total);

                    if (activity.downloadProgress == null) {
						activity.downloadProgress = ((ProgressBar) activity.findViewById(
								R.id.download_progress));
                    }

					if (activity.downloadProgress != null) {
						activity.downloadProgress.setMax(scaledTotal);
						activity.downloadProgress.setProgress(scaledProgress);
						// The bar hides once scaled progress reaches the scaled total, for example
						// when both scale to 2048; below that it stays visible.
						activity.downloadProgress.setVisibility(scaledProgress < scaledTotal ?
								View.VISIBLE : View.GONE);
                    }
				} else {
					activity.showStatusMessage(
							TimeFormatter.formatDownloadProgress(context, progress,
                                    context.getString(R.string.downloading_x_bytesize)));
				}

				// Refreshing the menu lets the download and cancel entries follow the cache status
				// as the download runs.
				activity.updateMenuItems();
			}
 		} else if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String fromURI = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");

			// Reset status when current track download is cancelled.
			if (fromURI != null && fromURI.length() > 0 && fromURI.equals(
					activity.getCurrentFileUrl())) {
				// The status is reset before the bar is hidden, so the screen no longer reports a
				// download in progress.
				activity.showStatus(CacheStatus.CANCELLED);

				if (activity.downloadProgress == null) {
					activity.downloadProgress = ((ProgressBar) activity.findViewById(
							R.id.download_progress));
				}

				if (activity.downloadProgress != null) {
					activity.downloadProgress.setVisibility(View.GONE);
				}

                activity.updateMenuItems();
			}
		} else if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR".equals(action)) {
			String fromURI = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");

			// Indicate when an error occurs with current track.
			if (fromURI != null && fromURI.length() > 0 && fromURI.equals(
					activity.getCurrentFileUrl())) {
				String message = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
				// A non-empty message goes into the error_message string; otherwise the generic
				// ERROR label is shown.
				if (message != null && message.length() > 0) {
					activity.showStatusMessage(context.getString(R.string.error_message,
							message));
				} else {
					activity.showStatus(CacheStatus.ERROR);
				}

				if (activity.downloadProgress == null) {
					activity.downloadProgress = ((ProgressBar) activity.findViewById(
							R.id.download_progress));
				}

				if (activity.downloadProgress != null) {
					activity.downloadProgress.setVisibility(View.GONE);
				}

                activity.updateMenuItems();
			}
		}
	}
}
