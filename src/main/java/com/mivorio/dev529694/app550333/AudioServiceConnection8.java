/*
 * Connects a Podcast17360 screen to the AudioService once binding completes. On connect it stores
 * the service, marks it bound and reconciles playlists: an empty service list gets the screen's
 * whole playlist, while an equal list is adopted by the screen and its adapter so both share one
 * object. It then starts a cache load task and, if a resume was pending, plays track 0. On
 * disconnect only the bound flag is cleared, and the service reference stays set.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection8 implements ServiceConnection {
    final Podcast17360 podcast;

    AudioServiceConnection8(Podcast17360 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        podcast.audioService = (AudioService)((ServiceBinder)binder).getService();
        podcast.serviceBound = true;
        // Check if a playlist is already set
        if (podcast.playlist != null && podcast.audioService != null) {
            final Playlist serviceList = podcast.audioService.getPlaylist();
            // A different, non-empty service playlist is left untouched, but the cache load and
            // pending resume below still run.
            if (serviceList == null || serviceList.size() == 0) {
                // Pass the whole playlist
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.updatePlaylist();
                podcast.audioService.setUserInitiated(true);
            } else if (podcast.playlist.isSamePlaylist(serviceList)) {
                // Share the service's copy of the same playlist
                podcast.playlist = serviceList;
                podcast.audioService.updatePlaylist();
                podcast.audioService.setUserInitiated(true);
                final PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            (podcast.cacheLoadTask = new Podcast17360_CacheLoadTask3(podcast)).execute();
            if (podcast.pendingResume) {
                podcast.playTrack(0);
                podcast.pendingResume = false;
            }
        }
        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.serviceBound = false;
    }
}
