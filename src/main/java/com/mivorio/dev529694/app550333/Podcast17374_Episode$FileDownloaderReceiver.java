/*
 * Mirrors file downloader broadcasts for the episode on screen. Progress updates the status text
 * and the download progress bar, while cancellation or an error replaces the status and hides the
 * bar. Each branch acts only when the FROM_URI extra is non-empty and equals the activity's
 * current URI. Each branch then ends by refreshing the download menu, so its items follow the new
 * state.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast17374_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
	final Podcast17374_Episode activity;

	public Podcast17374_Episode$FileDownloaderReceiver(Podcast17374_Episode episode) {
		activity = episode;
	}

	@Override
    public void onReceive(Context context, Intent intent)
    {
		String action = intent.getAction();
		
		if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
			
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentUri()))
			{
				// Missing extras default to 0, and a total of 0 or less is treated as an unknown
				// size.
				long bytesDownloaded = intent.getLongExtra("com.mivorio.dev529694.app550333.extra.PROGRESS_BYTES", 0);
				long totalBytes = intent.getLongExtra("com.mivorio.dev529694.app550333.extra.TOTAL_BYTES", 0);
				String downloadNoteStr = "";
				
				// With a known total, the text shows the downloaded amount out of the total and
				// the bar tracks it. With an unknown size, only the downloaded amount is shown and
				// the bar is not touched.
				if (totalBytes > 0)
				{
					downloadNoteStr = TimeFormatter.formatDownloadProgress(context, bytesDownloaded, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize));
					activity.showStatusText(downloadNoteStr);
					
					if (activity.downloadProgress == null) activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
					
					if (activity.downloadProgress != null)
					{
						// Max and progress go through the same TimeFormatter.toKilobytes
						// conversion, so they share a unit and fit the int values ProgressBar
						// takes.
						int progressValue = TimeFormatter.toKilobytes(bytesDownloaded);
						int totalValue = TimeFormatter.toKilobytes(totalBytes);
						
						activity.downloadProgress.setMax(totalValue);
						activity.downloadProgress.setProgress(progressValue);
						// The bar hides itself on the update where the converted progress reaches
						// the converted total.
						activity.downloadProgress.setVisibility(progressValue < totalValue ? View.VISIBLE: View.GONE);
					}
				}
				else
				{
					downloadNoteStr = TimeFormatter.formatDownloadProgress(context, bytesDownloaded, context.getString(R.string.downloading_x_bytesize));
					activity.showStatusText(downloadNoteStr);
				}
				
				//refresh the menu to show downloading state
				activity.updateDownloadMenu();
			}
		}
		else if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
			
			if (fromUri != null && fromUri.length() > 0)
			{
				//update the status display and refresh the menu if necessary
				if (fromUri.equals(activity.getCurrentUri()))
				{
					activity.showStatus(CacheStatus.CANCELLED);
					
					// Same lazy lookup as the progress branch; the bar is hidden because no
					// download is running for this item any more.
					if (activity.downloadProgress == null) activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
					if (activity.downloadProgress != null) activity.downloadProgress.setVisibility(View.GONE);
					
					//refresh the menu if the right file is being cancelled
					activity.updateDownloadMenu();
				}
			}
		}
		else if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
			
			if (fromUri != null && fromUri.length() > 0)
			{
				if (fromUri.equals(activity.getCurrentUri()))
				{
					//include download error message
					String errorMessage = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
					
	    			// A non-empty message is wrapped in the error_message format string; otherwise
	    			// the generic ERROR label is shown.
	    			if (errorMessage != null && errorMessage.length() > 0)
	    			{
	    				activity.showStatusText(context.getString(R.string.error_message, errorMessage));
	    			}
	    			else
	    			{
	    				activity.showStatus(CacheStatus.ERROR);
	    			}
					
					// The bar is looked up if needed and hidden, so a failed transfer leaves no
					// stale progress on screen.
					if (activity.downloadProgress == null) activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
					if (activity.downloadProgress != null) activity.downloadProgress.setVisibility(View.GONE);
					
					//refresh the menu but don't change cached file status if an error occurred
					activity.updateDownloadMenu();
				}
			}
		}
    }
}
