/*
 * Shows file-downloader progress for the episode's current URI. Each PROGRESS event rewrites the
 * status text and, when the total size is known, scales the progress bar in kilobytes. CANCELLED
 * and ERROR set a final status and hide the bar. Each handled event ends by recomputing the menu
 * items, because the download, cancel and delete items depend on the cache state.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast17354_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	public Podcast17354_Episode$FileDownloaderReceiver(Podcast17354_Episode episode){
		this.episode = episode;
	}
	final Podcast17354_Episode episode;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS".equals(action)){
			//Get URI and check it's the one we care about
			String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");

			// The length check keeps an empty FROM_URI from matching the empty string that
			// getCurrentUri returns when no item is current.
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())){

				// A missing byte count reads as 0, which sends the event down the unknown-total
				// branch below.
				long progress = intent.getLongExtra("com.mivorio.dev529694.app550333.extra.PROGRESS_BYTES", 0);
				long total = intent.getLongExtra("com.mivorio.dev529694.app550333.extra.TOTAL_BYTES", 0);
				// With a total of 0 or less, only the bytes so far are shown and the progress bar
				// keeps whatever state it had.
				if (total > 0){

					episode.setStatusText(TimeFormatter.formatDownloadProgress(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize)));

					if (episode.downloadProgress == null){
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null){
						// Both byte counts are converted to kilobytes because ProgressBar takes
						// int values.
						int value = TimeFormatter.toKilobytes(progress);
						int max = TimeFormatter.toKilobytes(total);
						episode.downloadProgress.setMax(max);
						episode.downloadProgress.setProgress(value);
						// The bar hides itself once the value reaches the maximum; for example,
						// 1024 of 1024 KB gives GONE, so the last progress event removes the bar.
						episode.downloadProgress.setVisibility(value < max ? View.VISIBLE : View.GONE);
					}
				}
				else {
					episode.setStatusText(TimeFormatter.formatDownloadProgress(context, progress, context.getString(R.string.downloading_x_bytesize)));
				}

				episode.updateMenuItems();
			}
		}
		else if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED".equals(action)){
			//Update the status text, clear the progress bar
			String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");

			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())){
				// The status is set first and the bar is hidden afterwards; the lazy lookup is
				// repeated here because the bar may not have been fetched by any earlier progress
				// event.
				episode.updateStatus(CacheStatus.CANCELLED);

				//Hide the progress bar
				if (episode.downloadProgress == null){
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null){
					episode.downloadProgress.setVisibility(View.GONE);
				}

				episode.updateMenuItems();
			}
		}
		else if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR".equals(action)){
			//Update the status text, clear the progress bar
			String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");

			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())){

				String message = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
				// A null or empty ERROR_MESSAGE falls back to the generic ERROR label.
				if (message != null && message.length() > 0){
					episode.setStatusText(context.getString(R.string.error_message, message));
				}
				else {
					episode.updateStatus(CacheStatus.ERROR);
				}

				if (episode.downloadProgress == null){
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null){
					episode.downloadProgress.setVisibility(View.GONE);
				}

				// Recomputing the menu after an error or a cancel brings the download item back,
				// since isDownloadable no longer sees the URI as queued or downloading.
				episode.updateMenuItems();
			}
		}
	}
}
