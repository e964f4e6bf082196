/*
 * Receives broadcasts from AudioService and mirrors them on the episode screen. STATE_CHANGED
 * toggles the play/pause buttons, the seek bar, blinking and the status line, but only when the
 * broadcast comes from player type 2 and concerns the very item this screen shows; any other state
 * change resets the screen to idle. POSITION_CHANGED moves the seek bar and saves the position in
 * the cache. TRACK_CHANGED loads the new track, and ERROR shows an error status while the service
 * is bound.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17368_Episode$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast17368_Episode activity;

    public Podcast17368_Episode$AudioServiceReceiver(Podcast17368_Episode episode) {
        activity = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED".equals(action)) {
            String stateName = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATE");
            // A missing PLAYER_TYPE extra reads as 0. That fails the test against 2 below, so the
            // broadcast takes the reset branch.
            int playerType = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 0);
            AudioItem item = (AudioItem) intent.getParcelableExtra("com.mivorio.dev529694.app550333.extra.CURRENT_ITEM");
            // A broadcast counts as this screen's only when all of these hold: the player type
            // matches the one the activity sends (2), the playlist's current index equals
            // trackIndex, and the broadcast item is the same as the playlist's current item.
            if (playerType == 2 && activity.playlist != null && item != null && activity.playlist.getCurrentIndex() == activity.trackIndex && item.isSameItem(activity.playlist.getCurrentItem())) {
                // valueOf needs the STATE extra to be the exact name of a PlayerState constant.
                PlayerState state = PlayerState.valueOf(stateName);
                activity.updatePlayPauseButtons(state == PlayerState.Playing);
                if (state == PlayerState.Playing) {
                    activity.updateSeekBar();
                    activity.startBlinking();
                    activity.showStatus(activity.statusOrDefault(activity.getCurrentUri(), CacheStatus.PLAYING));
                } else if (state == PlayerState.Paused) {
                    activity.stopBlinking();
                    activity.showStatus(CacheStatus.PAUSED);
                } else if (state == PlayerState.Stopped) {
                    activity.resetProgress();
                    activity.startBlinking();
                    activity.showStatus(activity.statusOrDefault(activity.getCurrentUri(), CacheStatus.STOPPED));
                } else if (state == PlayerState.Preparing) {
                    activity.startBlinking();
                    if (activity.playlist != null) {
                        AudioItem currentItem = activity.playlist.getItem(activity.trackIndex);
                        // "Buffering" is shown only for a downloadable item that is not already in
                        // the cache. A cached or non-downloadable item keeps whatever status was
                        // there before.
                        if (currentItem != null && currentItem.isDownloadable() && (activity.cacheService == null || !activity.cacheService.isDownloaded(currentItem.getUri()))) {
                            activity.setStatusMessage(activity.getString(R.string.buffering));
                        }
                    }
                }

                // The goto menu item is re-evaluated only on Playing, when the playing track may
                // differ from the one displayed.
                if (PlayerState.valueOf(stateName) == PlayerState.Playing) {
                    activity.updateGotoMenuItem();
                }
            } else {
                // The broadcast concerns another player, list or track, so this screen shows its
                // track as idle: the seek bar is back at zero and the play button is visible.
                activity.resetProgress();
                activity.updatePlayPauseButtons(false);
                activity.startBlinking();
            }
        } else if ("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED".equals(action)) {
            // The position is written both to the seek bar and to the cache. loadTrack and
            // updateSeekBar can then restore it later through cacheService.getProgress.
            String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");
            if (activity.isCurrentUri(fromUri)) {
                int position = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.SEEK_POSITION", 0);
                if (activity.getSeekBar() != null) {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.formatMillis(position));
                }

                if (activity.cacheService != null) {
                    activity.cacheService.setProgress(fromUri, position);
                }
            }
        } else if (!"com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            if ("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED".equals(action)) {
                int index = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", -1);
                // The comparison stops a broadcast for the already displayed track from reloading
                // the whole screen.
                if (index != activity.trackIndex) {
                    activity.loadTrack(index);
                }
            } else if ("com.mivorio.dev529694.app550333.broadcast.ERROR".equals(action) && activity.audioService != null) {
                activity.showStatus(CacheStatus.ERROR);
            }
        }

    }
}
