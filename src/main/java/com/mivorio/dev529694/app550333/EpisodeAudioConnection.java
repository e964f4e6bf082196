package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Syncs an episode screen with the audio service's playlist once the service binds.
 */
final class EpisodeAudioConnection implements ServiceConnection {
    final Podcast17365_Episode episode;

    EpisodeAudioConnection(Podcast17365_Episode episode) {
        this.episode = episode;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.episode.audioService = (AudioService) ((ServiceBinder) binder).getService();

        // The bound flag is set only when the binder yields a non-null service.
        if (this.episode.audioService != null) {
            this.episode.serviceBound = true;

            this.episode.updateSeekBar();

            if (this.episode.playlist != null) {

                // update state to reflect whatever the service is actually doing
                // (the user might have started playing something else)
                Playlist servicePlaylist = this.episode.audioService.getPlaylist();
                // A matching non-empty service playlist is adopted as is. A different one is
                // replaced only when it is not preparing, playing or paused, so other active
                // playback is never interrupted.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {

                    // if what the service returns matches what we have, then assume that its
                    // playback state is correct
                    if (this.episode.playlist.isSamePlaylist(servicePlaylist)) {
                        this.episode.playlist = servicePlaylist;
                    } else if (servicePlaylist.getPlayerState() != PlayerState.Preparing
                            && servicePlaylist.getPlayerState() != PlayerState.Playing
                            && servicePlaylist.getPlayerState() != PlayerState.Paused) {
                        this.episode.audioService.setPlaylist(this.episode.playlist);
                        this.episode.audioService.updatePlaylist();
                    }
                } else {
                    // The service is empty, so it takes our playlist and restores the saved state.
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.updatePlaylist();
                }
                this.episode.invalidateOptionsMenu();

                if (this.episode.audioService != null) {
                    // The buffering indicator is hidden only when this track is current, paused,
                    // and the same item the service holds.
                    if (this.episode.playlist.getCurrentIndex() == this.episode.trackIndex) {
                        if (this.episode.audioService.getPlayerState() == PlayerState.Paused) {
                            AudioItem currentItem = this.episode.playlist.getCurrentItem();
                            if (currentItem != null && currentItem.isSameItem(this.episode.audioService.getCurrentItem())) {
                                this.episode.hideBufferingIndicator();
                            }
                        }
                    }
                }
            } else {
                // Our Episode doesn't have a playlist, check the service's playlist
                // to see if we should display something
                Playlist servicePlaylist = this.episode.audioService.getPlaylist();
                // With no playlist of our own, the service's playlist is picked up only in player
                // mode 2. The owner must also match this class by exact name, or be contained in
                // the class name.
                if (servicePlaylist != null
                        && servicePlaylist.size() > 0
                        && this.episode.audioService.getPlayerMode() == 2) {

                    String className = this.episode.getClass().getName();
                    if (className.equals(servicePlaylist.getOwnerClassName())
                            || className.contains(servicePlaylist.getOwnerName())) {

                        // we do not have a playlist, but found one in the service
                        // that is meant for us. let's pick it up.

                        this.episode.playlist = servicePlaylist;
                        // The screen then shows the service's current track.
                        this.episode.showTrack(this.episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    /**
     * The service reference is cleared so later calls do not use an unbound service.
     */
    public final void onServiceDisconnected(ComponentName name) {
        this.episode.serviceBound = false;
        this.episode.audioService = null;
    }

}
