/*
 * Handles the results of an asynchronous cache save for the owning AudioCacheService. A result
 * counts only when its filename equals the service's savingFile. Saved, cancelled and error
 * outcomes each forward a matching service broadcast, clear the saving state and then start any
 * load queued in pendingLoad. This lets selectCache's save-then-load sequence continue whether or
 * not the save succeeded.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev529694.app550333.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFile)) {
                service.broadcastSaved(filename);
                service.saving = false;
                service.savingFile = "";
                if (service.pendingLoad != null && service.pendingLoad.length() > 0) {
                    // loadCache clears pendingLoad itself only when it actually starts a load. If
                    // that file is already loading it returns early, so pendingLoad is also
                    // cleared here to keep the queued file from being retried.
                    service.loadCache(service.pendingLoad);
                    service.pendingLoad = "";
                }
            }
        } else if ("com.mivorio.dev529694.app550333.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFile)) {
                // A cancelled save still releases the queued load, so switching caches does not
                // wait on a save that will not complete.
                service.broadcastCancelled(filename);
                service.saving = false;
                service.savingFile = "";
                if (service.pendingLoad != null && service.pendingLoad.length() > 0) {
                    service.loadCache(service.pendingLoad);
                    service.pendingLoad = "";
                }
            }
        } else if ("com.mivorio.dev529694.app550333.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFile)) {
                // Unlike the saved and cancelled results, broadcastError carries no filename.
                service.broadcastError();
                service.saving = false;
                service.savingFile = "";
                if (service.pendingLoad != null && service.pendingLoad.length() > 0) {
                    service.loadCache(service.pendingLoad);
                    service.pendingLoad = "";
                }
            }
        }
    }
}
