/*
 * Keeps each cached item's download status in step with broadcasts from the file downloader, and
 * repeats the relevant ones as service broadcasts. A result is applied only when it carries a
 * non-empty source URI that the service's current cache already holds, so downloads for items
 * outside the loaded cache change nothing. Downloading and downloaded results are re-broadcast
 * with their target path. Cancellation only updates the status, and an error is re-broadcast with
 * the downloader's message when one is present.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // This check is a separate if from the chain below. Since an intent has a single action,
        // at most one branch runs either way.
        if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                if (service.cache.hasItem(fromUri)) {
                    String toPath = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.TO_PATH");
                    service.cache.setStatus(fromUri, CacheStatus.DOWNLOADING);
                    service.broadcastDownloading(fromUri, toPath);
                }
            }
        }
        if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                if (service.cache.hasItem(fromUri)) {
                    String toPath = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.TO_PATH");
                    // The downloaded flag is set as well as the status, because requestDownload
                    // and deleteItem decide on isDownloaded rather than on the status.
                    service.cache.setDownloaded(fromUri, true);
                    service.cache.setStatus(fromUri, CacheStatus.DOWNLOADED);
                    // Autoplay defaults to false when the downloader's broadcast does not carry
                    // it.
                    boolean autoplay = intent.getBooleanExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
                    service.broadcastDownloaded(fromUri, toPath, autoplay);
                }
            }
        } else if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                if (service.cache.hasItem(fromUri)) {
                    // No service broadcast is sent for a cancelled download; only the stored
                    // status changes.
                    service.cache.setStatus(fromUri, CacheStatus.CANCELLED);
                }
            }
        } else if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                if (service.cache.hasItem(fromUri)) {
                    service.cache.setStatus(fromUri, CacheStatus.ERROR);
                    String errorMessage = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
                    // An absent or empty message falls back to the generic error broadcast, which
                    // carries no URI.
                    if (errorMessage != null && errorMessage.length() > 0) {
                        service.broadcastErrorMessage(fromUri, errorMessage);
                    } else {
                        service.broadcastError();
                    }
                }
            }
        }
    }
}
