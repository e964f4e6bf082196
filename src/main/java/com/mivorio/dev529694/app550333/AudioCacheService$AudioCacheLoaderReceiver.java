/*
 * Handles the results of an asynchronous cache load for the owning AudioCacheService, reading and
 * writing that service's fields directly. Each of the three result actions is acted on only when
 * the broadcast's filename equals the service's loadingFile, so results for a load the service is
 * no longer waiting on are ignored. Every accepted result forwards a service broadcast and then
 * resets loading and loadingFile so another load can start.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev529694.app550333.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFile)) {
                service.loadedFile = filename;
                // The loaded map arrives as a parcelable extra and replaces the service's whole
                // cache.
                service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev529694.app550333.extra.AUDIO_CACHE");
                // If selectCache queued this file, the queue is cleared here so the saver receiver
                // does not start the same load again later.
                if (filename.equals(service.pendingLoad)) {
                    service.pendingLoad = "";
                }
                // The new map gets its listener before the service announces the load.
                service.cache.setListener(new LoaderListener(this));
                service.broadcastLoaded(filename);
                service.loading = false;
                // An empty loadingFile means no load is running; loadCache compares against it to
                // refuse a duplicate start.
                service.loadingFile = "";
            }
        } else if ("com.mivorio.dev529694.app550333.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFile)) {
                service.broadcastCancelled(filename);
                service.loading = false;
                service.loadingFile = "";
            }
        } else if ("com.mivorio.dev529694.app550333.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFile)) {
                service.broadcastError();
                service.loading = false;
                service.loadingFile = "";
            }
        }
    }
}
