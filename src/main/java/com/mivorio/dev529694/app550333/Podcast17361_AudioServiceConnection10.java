package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Podcast17361's AudioService connection: shares the playlist with the service and applies a pending
 * start.
 */
final class Podcast17361_AudioServiceConnection10 implements ServiceConnection {
    final Podcast17361 podcast;

    Podcast17361_AudioServiceConnection10(Podcast17361 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        podcast.audioService = (AudioService)binder.getService();

        podcast.audioBound = true;

        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist playlist = podcast.audioService.getPlaylist();
            // A null or empty service playlist counts as the service having none.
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

            (podcast.cacheLoadTask = new Podcast17361_CacheLoadTask4(podcast)).execute();

            if (podcast.needsListRefresh) {
                podcast.playTrack(0);
                podcast.needsListRefresh = false;
            }
        }

        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.audioBound = false;
        podcast.audioService = null;
    }
}
