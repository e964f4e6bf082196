/*
 * Stores the audio service on the podcast and syncs playlists when both exist. A matching,
 * non-empty service playlist is adopted and given to the list adapter, while an empty or missing
 * one is replaced by the podcast's. The cache load task and any pending auto start then run. The
 * options menu is invalidated on every connect.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for AudioService
 */
final class Podcast17369_PlayerServiceConnection2 implements ServiceConnection {
    final Podcast17369 podcast;

    Podcast17369_PlayerServiceConnection2(Podcast17369 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        podcast.audioService = (AudioService)binder.getService();
        podcast.serviceBound = true;
        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist playlist = podcast.audioService.getPlaylist();
            // A non-empty playlist that does not match is left on the service, and the podcast
            // keeps its own.
            if (playlist != null && playlist.size() != 0) {
                // The service's instance is adopted when it holds the same playlist.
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
            podcast.startCacheLoadTask();
            // The pending start runs once, after the playlist sync.
            if (podcast.pendingAutoStart) {
                // The auto start always plays index 0, whatever track was selected.
                podcast.playTrack(0);
                podcast.pendingAutoStart = false;
            }
        }
        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.serviceBound = false;
    }
}
