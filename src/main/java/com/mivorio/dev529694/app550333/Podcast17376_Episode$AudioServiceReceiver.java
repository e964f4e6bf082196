/*
 * Keeps the episode screen in step with the audio service's broadcasts. A state change switches
 * the play/pause buttons, the ticker and the status text, but only when the service is the episode
 * player (type 2) and its current item is the track on screen. Any other state change resets the
 * screen to a stopped look. Position changes for the shown file move the seek bar and store the
 * position in the cache. Track changes move the screen to the new track, and errors set the ERROR
 * status while a service is bound.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17376_Episode$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose controls and state each broadcast updates.
	 */
	final Podcast17376_Episode activity;

	public Podcast17376_Episode$AudioServiceReceiver(Podcast17376_Episode a) {
		this.activity = a;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED".equals(action)) {
			// Update play and pause buttons.
			String stateString = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 0);
            AudioItem current = (AudioItem) intent.getParcelableExtra("com.mivorio.dev529694.app550333.extra.CURRENT_ITEM");

            // Update UI if episode player and item is playing.
			if (playerType == 2 && activity.playlist != null && current != null &&
					activity.playlist.getCurrentIndex() == activity.trackIndex &&
					current.isSameItem(activity.playlist.getCurrentItem())) {
                // stateString must name a PlayerState constant, because valueOf throws for any
                // other value, null included.
                PlayerState state = PlayerState.valueOf(stateString);

				activity.updatePlayPauseButtons(state == PlayerState.Playing);

				if (state == PlayerState.Playing) {
					activity.updateProgress();
					activity.startTicker();

					// resolveStatus shows the cache's own status, such as DOWNLOADED, and uses
					// PLAYING only when the cache reports NONE.
					activity.showStatus(activity.resolveStatus(activity.getCurrentFileUrl(),
							CacheStatus.PLAYING));
                } else if (state == PlayerState.Paused) {
					activity.stopTicker();

					activity.showStatus(CacheStatus.PAUSED);
				} else if (state == PlayerState.Stopped) {
					activity.resetProgress();
					activity.startTicker();

					activity.showStatus(activity.resolveStatus(activity.getCurrentFileUrl(),
							CacheStatus.STOPPED));
                } else if (state == PlayerState.Preparing) {
					activity.startTicker();

					if (activity.playlist != null) {
                        AudioItem item = activity.playlist.getItem(activity.trackIndex);

						// Buffering is shown only for downloadable items not yet in the cache;
						// cached files play without that message.
						if (item != null && item.isDownloadable()) {
							if (activity.cacheService == null || !activity.cacheService.isDownloaded(item.getUri())) {
								activity.showStatusMessage(activity.getString(R.string.buffering));
							}
						}
                    }
				}

				if (PlayerState.valueOf(stateString) == PlayerState.Playing) {
					activity.updateGotoMenuItem();
				}
			} else {
				// The broadcast concerns another player or track, so this screen shows no progress
				// and offers play.
				activity.resetProgress();
				activity.updatePlayPauseButtons(false);
				activity.startTicker();
			}
		} else if ("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");

			if (activity.isCurrentFile(filename)) {
                // Position is in milliseconds, the unit of the seek bar max that showTrack sets
                // from the duration. Storing it in the cache lets restoreProgress put it back
                // later.
                int position = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.SEEK_POSITION", 0);

				if (activity.getSeekBar() != null) {
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.formatMillis(position));
				}

				if (activity.cacheService != null) {
					activity.cacheService.setProgress(filename, position);
                }
			}
		} else if ("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// Nothing to update.
		} else if ("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED".equals(action)) {
			int trackIndex = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", -1);

			// A broadcast for the track already shown is ignored, which avoids redrawing the whole
			// screen.
			if (trackIndex != activity.trackIndex) {
				activity.showTrack(trackIndex);
			}
		} else if ("com.mivorio.dev529694.app550333.broadcast.ERROR".equals(action)) {
			if (activity.audioService != null) {
				activity.showStatus(CacheStatus.ERROR);
            }
		}
	}
}
