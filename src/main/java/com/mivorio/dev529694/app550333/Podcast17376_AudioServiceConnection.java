package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Podcast17376's connection to AudioService: adopts the service's instance of a matching playlist, or
 * hands ours over when the service has none; then starts the cache refresh and a pending play.
 */
final class Podcast17376_AudioServiceConnection implements ServiceConnection {
    final Podcast17376 podcast;

    Podcast17376_AudioServiceConnection(Podcast17376 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        podcast.audioService = (AudioService)binder.getService();
        podcast.audioServiceBound = true;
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
            Podcast17376.startCacheLoad(podcast);
            // A play asked for before the service was bound starts now, once.
            if (podcast.selectionPending) {
                podcast.playTrack(0);
                podcast.selectionPending = false;
            }
        }
        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.audioServiceBound = false;
    }
}
