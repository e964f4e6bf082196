/*
 * Shows FileDownloader progress, cancellation and errors on the episode screen, but only for the
 * episode now shown. Each branch first compares the FROM_URI extra with getCurrentUrl(), so
 * downloads of other episodes leave the screen unchanged. It then updates the status text, the
 * download progress bar and the options menu entries.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17378_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    final Podcast17378_Episode activity;

    public Podcast17378_Episode$FileDownloaderReceiver(Podcast17378_Episode activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String fileUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            // A null, empty or non-matching URI skips the update, since getCurrentUrl() returns ""
            // when no track is loaded.
            if(fileUri != null && fileUri.length() > 0 && fileUri.equals(this.activity.getCurrentUrl())) {
                long bytesRead = intent.getLongExtra("com.mivorio.dev529694.app550333.extra.PROGRESS_BYTES", 0L);
                long totalBytes = intent.getLongExtra("com.mivorio.dev529694.app550333.extra.TOTAL_BYTES", 0L);
                // A total of 0 means the size is unknown, and 0 is also the default when the extra
                // is absent. Then only the bytes read are shown and the progress bar is left as it
                // is.
                if(totalBytes > 0L) {
                    this.activity.setStatusMessage(TimeFormatter.formatDownloadProgress(context, bytesRead, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
                    // Both counts pass through TimeFormatter.toKilobytes before reaching
                    // setDownloadProgress. That method hides the bar once progress reaches max.
                    Podcast17378_Episode.setDownloadProgress(this.activity, TimeFormatter.toKilobytes(bytesRead), TimeFormatter.toKilobytes(totalBytes));
                } else {
                    this.activity.setStatusMessage(TimeFormatter.formatDownloadProgress(context, bytesRead, context.getString(R.string.downloading_x_bytesize)));
                }

                this.activity.updateMenuItems();
            }
        } else if("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fileUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if(fileUri != null && fileUri.length() > 0 && fileUri.equals(this.activity.getCurrentUrl())) {
                Podcast17378_Episode.showStatus(this.activity, CacheStatus.CANCELLED);
                // The progress bar is hidden after the status changes, so a cancelled download
                // leaves no partial bar behind.
                Podcast17378_Episode.hideDownloadProgress(this.activity);
                this.activity.updateMenuItems();
            }
        } else if("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR".equals(action)) {
            String fileUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if(fileUri != null && fileUri.length() > 0 && fileUri.equals(this.activity.getCurrentUrl())) {
                String stateText = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
                // A non-empty ERROR_MESSAGE goes into the error_message format string. Otherwise
                // the generic ERROR label is shown.
                if(stateText != null && stateText.length() > 0) {
                    this.activity.setStatusMessage(context.getString(R.string.error_message, new Object[]{stateText}));
                } else {
                    Podcast17378_Episode.showStatus(this.activity, CacheStatus.ERROR);
                }

                // The bar is hidden and the menu refreshed on both error paths.
                Podcast17378_Episode.hideDownloadProgress(this.activity);
                this.activity.updateMenuItems();
            }
        }

    }
}
