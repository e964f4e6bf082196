/*
 * Shows the progress of downloading the episode's current file, driven by the file downloader's
 * broadcasts. Each handled action first checks that the broadcast's URI matches the current file.
 * PROGRESS updates the status text and, when the total size is known, a kilobyte-scaled progress
 * bar. CANCELLED and ERROR set the status and hide the bar, and all three refresh the menu items.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast17360_Episode$FileDownloaderReceiver extends BroadcastReceiver {

	/**
	 * Keeps the activity so download events can update its status line, progress bar and menu.
	 */
	public Podcast17360_Episode$FileDownloaderReceiver(Podcast17360_Episode episode) {
		super();
		this.episode = episode;
	}

	/**
	 * Runs on the main thread for the PROGRESS, CANCELLED and ERROR actions. The bar is shared
	 * with the cache receiver through the activity's downloadProgress field.
	 */
	@Override
	public void onReceive(Context context, Intent intent){
        String action = intent.getAction();
        if("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS".equals(action)){
            String fileUrl = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            // getCurrentFile returns "" with no item loaded. The length test stops an empty URI
            // from matching that.
            if(fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(episode.getCurrentFile())){
                // Both extras default to 0. A total of 0 means the size is unknown and selects the
                // plain byte-count text.
                long progress = intent.getLongExtra("com.mivorio.dev529694.app550333.extra.PROGRESS_BYTES", 0L);
                long totalSize = intent.getLongExtra("com.mivorio.dev529694.app550333.extra.TOTAL_BYTES", 0L);
                // With a known total the text reads "x of y" and the bar is shown. Without one,
                // only the downloaded amount is shown.
                if(totalSize > 0L){
                    // The format resource is handed to TimeFormatter, which fills in the two
                    // sizes.
                    String statusText = TimeFormatter.formatDownloadProgress(context, progress, totalSize, context.getString(R.string.downloading_x_of_y_bytesize));
                    episode.setStatusText(statusText);
                    if(episode.downloadProgress == null)
                        episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                    if(episode.downloadProgress != null){
                        // Sizes go to kilobytes as ints because ProgressBar takes int values while
                        // byte counts are long.
                        int totalSizeKb = TimeFormatter.toKilobytes(totalSize);
                        int progressKb = TimeFormatter.toKilobytes(progress);
                        episode.downloadProgress.setMax(totalSizeKb);
                        episode.downloadProgress.setProgress(progressKb);
                        // The bar stays up until progress reaches the total. For example, 500 of
                        // 1000 KB gives 0 (VISIBLE) and 1000 of 1000 KB gives 8 (GONE).
                        boolean visible = progressKb < totalSizeKb ? true : false;
                        episode.downloadProgress.setVisibility(visible ? 0 : 8);
                    }
                } else{
                    // This is the unknown-size case. The progress bar is left untouched here.
                    String statusText = TimeFormatter.formatDownloadProgress(context, progress, context.getString(R.string.downloading_x_bytesize));
                    episode.setStatusText(statusText);
                }
                // The refresh lets the download and cancel items follow the cache status while
                // bytes arrive.
                episode.updateMenuItems();
            }
        } else
        if("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED".equals(action)){
            String fileUrl = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if(fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(episode.getCurrentFile())){
                // The status is set first, then the bar is found lazily and hidden, then the menu
                // is refreshed.
                episode.setStatus(CacheStatus.CANCELLED);
                if(episode.downloadProgress == null)
                    episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                if(episode.downloadProgress != null)
                    episode.downloadProgress.setVisibility(View.GONE);
                episode.updateMenuItems();
            }
        } else
        if("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR".equals(action)){
            String fileUrl = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if(fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(episode.getCurrentFile())){
                // A non-empty message uses the error_message format. Otherwise the generic ERROR
                // label is shown.
                String errorMessage = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
                if(errorMessage != null && errorMessage.length() > 0)
                	episode.setStatusText(context.getString(R.string.error_message, errorMessage));
                else
                	episode.setStatus(CacheStatus.ERROR);
                // The bar is hidden on error as it is on cancel, so a failed download leaves no
                // stale progress.
                if(episode.downloadProgress == null)
                    episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                if(episode.downloadProgress != null)
                    episode.downloadProgress.setVisibility(View.GONE);
                episode.updateMenuItems();
            }
        }
    }

	/**
	 * Owning activity, set once in the constructor.
	 */
	final Podcast17360_Episode episode;
}
