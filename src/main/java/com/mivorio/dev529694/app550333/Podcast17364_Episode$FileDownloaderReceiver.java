/*
 * Updates the episode screen from file-downloader broadcasts. Each handled action first drops any
 * broadcast whose FROM_URI is null, empty or not the current track's URI. PROGRESS rewrites the
 * status text and, when the total size is known, the download bar in kilobytes. CANCELLED and
 * ERROR set the status and hide the bar. Every handled case then refreshes the download menu
 * items.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17364_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	final Podcast17364_Episode episode;
	
	public Podcast17364_Episode$FileDownloaderReceiver(final Podcast17364_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
			if (uri == null || uri.length() <= 0) {
				return;
			}
			if (uri.equals(this.episode.getCurrentUri())) {
				// Both sizes are in bytes and default to 0 when the extra is missing.
				long progressBytes = intent.getLongExtra("com.mivorio.dev529694.app550333.extra.PROGRESS_BYTES", 0L);
				long totalBytes = intent.getLongExtra("com.mivorio.dev529694.app550333.extra.TOTAL_BYTES", 0L);
				// A total of 0 means the size is unknown, so only the bytes received so far are
				// shown and the bar is left as it was.
				if (totalBytes > 0) {
					this.episode.setStatusText(TimeFormatter.formatDownloadProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
					// updateDownloadProgress hides the bar once progress reaches max: 512 of 2048
					// KB keeps it visible, 2048 of 2048 KB hides it.
					this.episode.updateDownloadProgress(TimeFormatter.toKilobytes(progressBytes), TimeFormatter.toKilobytes(totalBytes));
				}
				else {
					this.episode.setStatusText(TimeFormatter.formatDownloadProgress(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
				}
				this.episode.updateMenuItems();
			}
		}
		else if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
			if (uri == null || uri.length() <= 0) {
				return;
			}
			if (!uri.equals(this.episode.getCurrentUri())) {
				return;
			}
			this.episode.setStatus(CacheStatus.CANCELLED);
			this.episode.hideDownloadProgress();
			this.episode.updateMenuItems();
		}
		else if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
			if (uri == null || uri.length() <= 0) {
				return;
			}
			if (!uri.equals(this.episode.getCurrentUri())) {
				return;
			}
			String errorMessage = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
			// A non-empty message is shown through the error_message format; without one the
			// generic ERROR label is used.
			if (errorMessage != null && errorMessage.length() > 0) {
				this.episode.setStatusText(context.getString(R.string.error_message, new Object[] { errorMessage }));
			}
			else {
				this.episode.setStatus(CacheStatus.ERROR);
			}
			this.episode.hideDownloadProgress();
			this.episode.updateMenuItems();
		}
	}
}
