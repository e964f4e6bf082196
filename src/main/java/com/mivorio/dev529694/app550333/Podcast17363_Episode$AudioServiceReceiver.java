/*
 * Turns audio-service broadcasts into updates on the episode screen. STATE_CHANGED is applied only
 * when several checks pass: it comes from player type 2, its item matches the playlist's current
 * item, and the playlist's current index equals the track the episode shows. Otherwise the screen
 * is reset to a stopped look. POSITION_CHANGED moves the seek bar and stores the position in the
 * cache service, TRACK_CHANGED switches the shown track, and ERROR sets an error status while an
 * audio service is set.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17363_Episode$AudioServiceReceiver extends BroadcastReceiver {

    final Podcast17363_Episode episode;

    public Podcast17363_Episode$AudioServiceReceiver(Podcast17363_Episode episode) {
        super();
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 0);
            AudioItem item = intent.getParcelableExtra("com.mivorio.dev529694.app550333.extra.CURRENT_ITEM");
            // Every condition must hold: the event comes from this screen's player type, a
            // playlist and item exist, the episode shows the playlist's current track, and the
            // broadcast item is that same track. Failing any one of them goes to the reset branch
            // below.
            if(playerType == 2 && episode.playlist != null && item != null && episode.playlist.getCurrentIndex() == episode.currentTrackIndex && item.isSameItem(episode.playlist.getCurrentItem())) {
                // STATE must name a PlayerState constant; Enum.valueOf throws on null or unknown
                // text.
                PlayerState playerState = PlayerState.valueOf(state);
                episode.updateButtons(playerState == PlayerState.Playing);
                if(playerState == PlayerState.Playing) {
                    episode.updateSeekBar();
                    episode.stopPulse();
                    // resolveStatus keeps the cache's own status for this URI, for example
                    // DOWNLOADED, and uses PLAYING only when the cache is unbound or reports NONE.
                    episode.setStatus(episode.resolveStatus(episode.getCurrentUri(), CacheStatus.PLAYING));
                }
                else if(playerState == PlayerState.Paused) {
                    // Paused starts the pulse on the time display; each of the other states stops
                    // it.
                    episode.startPulse();
                    episode.setStatus(CacheStatus.PAUSED);
                }
                else if(playerState == PlayerState.Stopped) {
                    episode.resetProgress();
                    episode.stopPulse();
                    episode.setStatus(episode.resolveStatus(episode.getCurrentUri(), CacheStatus.STOPPED));
                }
                else if(playerState == PlayerState.Preparing) {
                    episode.stopPulse();
                    if(episode.playlist != null) {
                        // While preparing, a downloadable track that the cache does not report as
                        // downloaded shows the buffering text; a downloaded one keeps its current
                        // status text.
                        AudioItem currentItem = episode.playlist.getItem(episode.currentTrackIndex);
                        if(currentItem != null && currentItem.isDownloadable()) {
                            boolean downloaded = (episode.audioCacheService != null && episode.audioCacheService.isDownloaded(currentItem.getUri()));
                            if(!downloaded) {
                                episode.setStatusText(episode.getString(R.string.buffering));
                            }
                        }
                    }
                }
                // The goto-current-track menu item is updated only when the new state is Playing.
                if(PlayerState.valueOf(state) == PlayerState.Playing) {
                    episode.updateGotoItem();
                }
            }
            else {
                // An event for another player, track or playlist leaves this screen showing a
                // stopped state with the play button.
                episode.resetProgress();
                episode.updateButtons(false);
                episode.stopPulse();
            }
        }
        else if("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED".equals(action)) {
            String currentUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");
            // isCurrentFile rejects null and empty URIs, so position events without a FILE extra
            // are ignored.
            if(episode.isCurrentFile(currentUri)) {
                // SEEK_POSITION uses the same unit as the seek bar, which showTrack sizes in
                // milliseconds; a missing extra gives 0.
                int seekPosition = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.SEEK_POSITION", 0);
                if(episode.getSeekBar() != null) {
                    episode.seekBar.setProgress(seekPosition);
                    episode.setTimeCurrent(TimeFormatter.formatMillis(seekPosition));
                }
                if(episode.audioCacheService != null) {
                    // The position is also saved per URI in the cache service, which lets
                    // updateProgressFor and updateSeekBar restore it when this track is shown
                    // again.
                    episode.audioCacheService.setProgress(currentUri, seekPosition);
                }
            }
        }
        else if("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // Now playing text is not shown on this screen
        }
        else if("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED".equals(action)) {
            // Only a change of index redraws the screen, so repeated broadcasts for the track
            // already shown do nothing.
            int updatedTrackIndex = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", -1);
            if(updatedTrackIndex != episode.currentTrackIndex) {
                episode.showTrack(updatedTrackIndex);
            }
        }
        else if("com.mivorio.dev529694.app550333.broadcast.ERROR".equals(action)) {
            // Errors are shown only while audioService is set; onStop clears it together with the
            // receivers.
            if(episode.audioService != null) {
                episode.setStatus(CacheStatus.ERROR);
            }
        }
    }
}
