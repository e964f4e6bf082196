/*
 * Shows the progress and the end of file downloads on the episode screen, for broadcasts about the
 * file currently shown. Each branch returns early unless the FROM_URI extra is non-empty and
 * equals getCurrentFile(). The progress branch writes a status message and sizes the download bar
 * in kilobyte units. The cancel and error branches hide the bar, and every branch refreshes the
 * activity's menu items.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast17356_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
	/**
	 * The activity whose status text, download bar and menu items are updated.
	 */
	final Podcast17356_Episode episode;
	
	public Podcast17356_Episode$FileDownloaderReceiver(Podcast17356_Episode podcast)
	{
		episode = podcast;
	}
			
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
			// This guard also rejects the empty string that getCurrentFile returns when no track
			// is shown.
			if (fromUri == null || fromUri.length() == 0 || !fromUri.equals(episode.getCurrentFile()))
				return;
			// Both byte counts default to 0; a total of 0 means the size is unknown and selects
			// the bytes-only message.
			long progress = intent.getLongExtra("com.mivorio.dev529694.app550333.extra.PROGRESS_BYTES", 0L);
			long totalBytes = intent.getLongExtra("com.mivorio.dev529694.app550333.extra.TOTAL_BYTES", 0L);
			// With a known total, the message shows "x of y" and the bar is sized. Without one,
			// only the bytes received so far are shown and the bar is left as it is.
			if (totalBytes > 0L)
			{
				episode.setStatusMessage(TimeFormatter.formatDownloadProgress(context, progress, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
				// ProgressBar works with ints, so both long byte counts are passed through
				// TimeFormatter.toKilobytes before setting its max and progress.
				int progressUnits = TimeFormatter.toKilobytes(progress);
				int totalUnits = TimeFormatter.toKilobytes(totalBytes);
				if (episode.downloadProgress == null)
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				if (episode.downloadProgress != null)
				{
					episode.downloadProgress.setMax(totalUnits);
					episode.downloadProgress.setProgress(progressUnits);
					// The bar is hidden as soon as the scaled progress reaches the scaled total,
					// so a finished download does not leave a full bar on screen.
					episode.downloadProgress.setVisibility(progressUnits < totalUnits ? View.VISIBLE : View.GONE);
				}
			} else
			{
				episode.setStatusMessage(TimeFormatter.formatDownloadProgress(context, progress, context.getString(R.string.downloading_x_bytesize)));
			}
			episode.updateMenuItems();
		} else
		if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
			if (fromUri == null || fromUri.length() == 0 || !fromUri.equals(episode.getCurrentFile()))
				return;
			// A cancelled download shows the CANCELLED label and hides the bar.
			episode.setStatusText(CacheStatus.CANCELLED);
			if (episode.downloadProgress == null)
				episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
			if (episode.downloadProgress != null)
				episode.downloadProgress.setVisibility(View.GONE);
			episode.updateMenuItems();
		} else
		if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
			if (fromUri == null || fromUri.length() == 0 || !fromUri.equals(episode.getCurrentFile()))
				return;
			String errorMessage = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
			// A non-empty error text from the broadcast is put into the error_message string;
			// otherwise the generic ERROR label is used.
			if (errorMessage != null && errorMessage.length() > 0)
			{
				episode.setStatusMessage(context.getString(R.string.error_message, errorMessage));
			} else
			{
				episode.setStatusText(CacheStatus.ERROR);
			}
			if (episode.downloadProgress == null)
				episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
			if (episode.downloadProgress != null)
				episode.downloadProgress.setVisibility(View.GONE);
			episode.updateMenuItems();
		}
	}
	
}
