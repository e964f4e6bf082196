/*
 * Shows download progress, cancellation and errors reported by the file downloader on the episode
 * screen. Each branch ignores broadcasts whose FROM_URI extra is not the episode's current URI. It
 * then writes a status line, updates the download progress bar (looked up on the episode the first
 * time it is needed) and refreshes the download menu items. The bar is sized in kilobytes from the
 * byte counts in the broadcast and is hidden once the download completes, is cancelled or fails.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast17366_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	/**
	 * Episode screen whose status text, progress bar and menu items are updated.
	 */
	final Podcast17366_Episode episode;
	
	public Podcast17366_Episode$FileDownloaderReceiver(Podcast17366_Episode episode) {
		this.episode = episode;
	}

    /**
     * Handles PROGRESS, CANCELLED and ERROR. The DOWNLOADED action registered in onStart matches
     * no branch.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    	
    	String action = intent.getAction();
    	if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS".equals(action)) {
    		String fileName = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
    		if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentUri())) {
			    long progressBytes = intent.getLongExtra("com.mivorio.dev529694.app550333.extra.PROGRESS_BYTES", 0);
			    long totalBytes = intent.getLongExtra("com.mivorio.dev529694.app550333.extra.TOTAL_BYTES", 0);
			
			    // A total of 0, which is the default when the size is missing, selects the shorter
			    // text showing only the downloaded byte count and leaves the bar untouched.
			    if (totalBytes > 0) {
				    String progressText = TimeFormatter.formatDownloadProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize));
                	episode.showStatusMessage(progressText);
	    		
				    // Both byte counts pass through the same toKilobytes call, so the maximum and
				    // the progress share one unit, and the bar receives ints rather than the long
				    // byte counts.
				    int currentBytes = TimeFormatter.toKilobytes(progressBytes);
				    int maxBytes = TimeFormatter.toKilobytes(totalBytes);
				    if (episode.downloadProgress == null) {
				    	episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				    }
				    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setMax(maxBytes);
    				    episode.downloadProgress.setProgress(currentBytes);

    				    // The bar stays visible while the kilobyte count is below the maximum. For
    				    // example, 512 of 1024 shows it and 1024 of 1024 hides it.
    				    episode.downloadProgress.setVisibility(currentBytes < maxBytes ? View.VISIBLE : View.GONE);
                    }
			    } else {
				    String progressText = TimeFormatter.formatDownloadProgress(context, progressBytes, context.getString(R.string.downloading_x_bytesize));
                	episode.showStatusMessage(progressText);
			    }
			    episode.updateDownloadMenuItems();
    		}
    	} else if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED".equals(action)) {
    		String fileName = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
    		if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentUri())) {
    			episode.showStatus(CacheStatus.CANCELLED);
    			// The bar is looked up here too, because a cancellation can arrive before any
    			// progress broadcast has found it.
    			if (episode.downloadProgress == null) {
			    	episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
			    }
			    if (episode.downloadProgress != null) {
			    	episode.downloadProgress.setVisibility(View.GONE);
			    }
			    episode.updateDownloadMenuItems();
    		}
    	} else if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR".equals(action)) {
    		String fileName = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
    		if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentUri())) {
    			String errorMessage = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
    			// A text supplied by the downloader wins over the generic ERROR label; an empty
    			// text counts as missing.
    			if (errorMessage != null && errorMessage.length() > 0) {
    			    episode.showStatusMessage(context.getString(R.string.error_message, errorMessage));
    			} else {
    			    episode.showStatus(CacheStatus.ERROR);
    			}
    			if (episode.downloadProgress == null) {
			    	episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
			    }
			    if (episode.downloadProgress != null) {
			    	episode.downloadProgress.setVisibility(View.GONE);
			    }
			    episode.updateDownloadMenuItems();
    		}
    	}
    }
}
