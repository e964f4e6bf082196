package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Podcast17378's connection to AudioService: adopts the service's instance of a matching playlist, or
 * hands ours over when the service has none; then starts the cache refresh and a pending play.
 */
final class Podcast17378_AudioServiceConnection3 implements ServiceConnection {
    final Podcast17378 podcast;

    Podcast17378_AudioServiceConnection3(Podcast17378 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        podcast.audioService = (AudioService)binder.getService();
        podcast.serviceBound = true;
        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist playlist = podcast.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0) {
                // A matching service playlist replaces ours; a different one is left alone.
                if (podcast.playlist.isSamePlaylist(playlist)) {
                    podcast.playlist = playlist;
                    podcast.audioService.updatePlaylist();
                    podcast.audioService.setUserInitiated(true);
                    PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.updatePlaylist();
                podcast.audioService.setUserInitiated(true);
            }
            podcast.startMetadataTask();
            // A play asked for before the service was bound starts now, once.
            if (podcast.pendingScrollRestore) {
                podcast.startPlayback(0);
                podcast.pendingScrollRestore = false;
            }
        }
        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.serviceBound = false;
    }
}
