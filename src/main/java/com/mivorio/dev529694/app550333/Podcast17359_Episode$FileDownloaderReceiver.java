/*
 * Turns file downloader broadcasts about the episode shown by the activity into status text, the
 * download progress bar and menu visibility. Each branch first compares FROM_URI with
 * activity.getCurrentFileUri() and ignores other files. Progress broadcasts show a byte count and,
 * when the total is known, a kilobyte-scaled progress bar. Cancel and error broadcasts hide the
 * bar and refresh the menus. The activity registers the receiver in onStart and removes it in
 * onStop.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast17359_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    public Podcast17359_Episode$FileDownloaderReceiver(final Podcast17359_Episode activity) {
		this.activity = activity;
	}

	final Podcast17359_Episode activity;
	
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS".equals(action)) {
    	    String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
    	    if (fromUri != null && fromUri.length() > 0) {
    	    	if (fromUri.equals(activity.getCurrentFileUri())) {
            		long progressBytes = intent.getLongExtra("com.mivorio.dev529694.app550333.extra.PROGRESS_BYTES", 0);
            		long totalBytes = intent.getLongExtra("com.mivorio.dev529694.app550333.extra.TOTAL_BYTES", 0);
            		// A total of 0 or less, which is the default when TOTAL_BYTES is missing,
            		// means the size is unknown. The text then shows only the bytes received, and
            		// the bar is left untouched.
            		if (totalBytes > 0) {
		        	    activity.setStatusText(TimeFormatter.formatDownloadProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
		        	    
		        	    // Both values are scaled to kilobytes because ProgressBar takes int
		        	    // limits, while the byte counts arrive as longs.
		        	    int progress = TimeFormatter.toKilobytes(progressBytes);
		        	    int max = TimeFormatter.toKilobytes(totalBytes);
		        	    if (activity.downloadProgress == null)
		        	    	activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
		        	    if (activity.downloadProgress != null) {
		        	    	activity.downloadProgress.setMax(max);
		        	    	activity.downloadProgress.setProgress(progress);
		        	    	// The bar hides itself once progress reaches max. For example, with
		        	    	// 2048 of 2048 converted units it becomes GONE even before a
		        	    	// completion broadcast arrives.
		        	    	activity.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
		        	    }
            		}
            		else {
		        	    // Unknown-size downloads use the downloading_x_bytesize format with the
		        	    // received byte count alone.
		        	    activity.setStatusText(TimeFormatter.formatDownloadProgress(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
            		}

        	    activity.updateMenuVisibility();
    	    	}
    	    }
        }
        else if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED".equals(action)) {
    	    String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
    	    if (fromUri != null && fromUri.length() > 0) {
    	    	if (fromUri.equals(activity.getCurrentFileUri())) {
            	    // The CANCELLED status is written before the bar is hidden.
            	    // updateMenuVisibility runs last, so the download and cancel items reflect the
            	    // new state.
            	    activity.updateStatus(CacheStatus.CANCELLED);

	        	    if (activity.downloadProgress == null)
	        	    	activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
	        	    if (activity.downloadProgress != null)
	        	    	activity.downloadProgress.setVisibility(View.GONE);

        	    	activity.updateMenuVisibility();
    	    	}
    	    }
        }
        else if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR".equals(action)) {
    	    String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
    	    if (fromUri != null && fromUri.length() > 0) {
    	    	if (fromUri.equals(activity.getCurrentFileUri())) {
	                String errorMessage = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");

	                if (errorMessage != null && errorMessage.length() > 0)
	              	  activity.setStatusText(context.getString(R.string.error_message, errorMessage));
	                else
	                	activity.updateStatus(CacheStatus.ERROR);

		       	    // As in the cancel branch, the bar is looked up lazily and hidden whichever
		       	    // error text was shown.
		       	    if (activity.downloadProgress == null)
		        	    activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
		       	    if (activity.downloadProgress != null)
			        	activity.downloadProgress.setVisibility(View.GONE);

                    activity.updateMenuVisibility();
    	    	}
    	    }
        }
    }
}
