/*
 * Connects the podcast activity to the audio service and reconciles their playlists. When the
 * activity has a playlist, it either adopts the service's matching instance and points the adapter
 * at it, or pushes its own playlist into a service that has none. Both paths mark playback as
 * user-initiated. It then starts a cache refresh and applies any pending start.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for AudioService
 */
final class Podcast17359_ServiceConnection implements ServiceConnection {

    /**
     * Parent activity
     */
    final Podcast17359 podcast;

    /**
     * Constructor
     */
    Podcast17359_ServiceConnection(Podcast17359 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        podcast.audioService = (AudioService)binder.getService();

        podcast.serviceConnected = true;

        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist playlist = podcast.audioService.getPlaylist();
            // A null or empty service playlist takes the else branch. A non-empty playlist that
            // differs leaves both sides unchanged.
            if (playlist != null && playlist.size() != 0) {
                // if our playlist matches the one held by the service, use the service's instance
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
                // we have a playlist, but the service doesn't
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.updatePlaylist();
                podcast.audioService.setUserInitiated(true);
            }

            podcast.startCacheRefresh();

            // scroll to the pending position
            if (podcast.pendingPlaylistScroll) {
                // A pending scroll starts track 0, and clearing the flag keeps this to a single
                // run.
                podcast.playTrack(0);
                podcast.pendingPlaylistScroll = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        podcast.serviceConnected = false;
    }
}
