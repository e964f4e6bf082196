/*
 * Receives broadcasts from the file downloader and reflects them on the episode screen, but only
 * for the track that screen currently shows. Each handled action reads the source URI, matches it
 * against the episode's current URL, and then updates the status text, the shared download
 * progress bar and the download menu items. The progress bar reference lives in a field on the
 * episode. It is looked up lazily here, so whichever code path runs first fills it for the others.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Listens for broadcast requests from the file downloader service.
 *
 */
public class FileDownloaderReceiver extends BroadcastReceiver {
   /**
    * Screen this receiver writes to. Its package-visible fields and methods are changed directly,
    * so every call happens on that activity's state.
    */
   final private Podcast17358_Episode episode;
   
   public FileDownloaderReceiver(Podcast17358_Episode episode) {
      this.episode = episode;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS".equals(action)) {
         String uri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");

         // A null or empty URI is ignored. This check is needed because getCurrentUrl returns ""
         // when no track is shown, and an empty URI would otherwise match that case.
         if (uri != null && uri.length() > 0 &&uri.equals(episode.getCurrentUrl())) {
            // Both extras default to 0 when absent. A total of 0 is treated as an unknown length
            // by the branch below.
            long progressBytes = intent.getLongExtra("com.mivorio.dev529694.app550333.extra.PROGRESS_BYTES", 0);
            long totalBytes = intent.getLongExtra("com.mivorio.dev529694.app550333.extra.TOTAL_BYTES", 0);

            // When the total is known, the text shows "x of y" and the bar is updated. Otherwise
            // only the downloaded byte count is shown and the bar is left as it is.
            if (totalBytes > 0) {
               String message = TimeFormatter.formatDownloadProgress(context, progressBytes, totalBytes,
                     context.getString(R.string.downloading_x_of_y_bytesize));
               episode.setStatusText(message);

               // ProgressBar takes int values, so byte counts go through toKilobytes first. A long
               // byte count above Integer.MAX_VALUE could not be passed directly.
               int scaledProgress = TimeFormatter.toKilobytes(progressBytes);
               int scaledTotal = TimeFormatter.toKilobytes(totalBytes);

               // The layout lookup is cached in the episode's field so later broadcasts reuse it.
               // The field stays null if the layout has no such view.
               if (episode.downloadProgress == null) {
                  episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
               }

               if (episode.downloadProgress != null) {
                  episode.downloadProgress.setMax(scaledTotal);
                  episode.downloadProgress.setProgress(scaledProgress);
                  // The bar hides itself once progress reaches the total. For example, 500 of 500
                  // scaled units sets it to GONE, while 499 of 500 keeps it visible.
                  episode.downloadProgress.setVisibility(scaledProgress < scaledTotal ? View.VISIBLE : View.GONE);
               }
            }
            else {
               String message = TimeFormatter.formatDownloadProgress(context, progressBytes,
                     context.getString(R.string.downloading_x_bytesize));
               episode.setStatusText(message);
            }
            
            // Refreshed after every progress update so that the download, cancel and delete menu
            // items track the cache state while the download runs.
            episode.updateDownloadMenu();
         }
      }
      else if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED".equals(action)) {
         String uri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");

         if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl())) {
            // A cancelled download clears the progress bar and shows the CANCELLED status label
            // instead of the last byte count.
            episode.setStatusView(CacheStatus.CANCELLED);

            if (episode.downloadProgress == null) {
               episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
            }

            if (episode.downloadProgress != null) {
               episode.downloadProgress.setVisibility(View.GONE);
            }
            
            episode.updateDownloadMenu();
         }
      }
      else if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR".equals(action)) {
         // Update status area with error condition
         String uri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");

         if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl())) {
            String errorMessage = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");

            // A non-empty error message from the downloader is shown in the error_message format.
            // Without one, the generic ERROR status label is used.
            if (errorMessage != null && errorMessage.length() > 0) {
               episode.setStatusText(context.getString(R.string.error_message, errorMessage));
            }
            else{
               episode.setStatusView(CacheStatus.ERROR);
            }

            if (episode.downloadProgress == null) {
               episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
            }

            if (episode.downloadProgress != null) {
               episode.downloadProgress.setVisibility(View.GONE);
            }
            
            // Runs for both error outcomes, so the menu can offer the download again once the
            // cache state has changed.
            episode.updateDownloadMenu();
         }
      }
   }
}
