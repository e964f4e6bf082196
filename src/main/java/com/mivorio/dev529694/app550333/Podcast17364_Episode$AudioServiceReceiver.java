/*
 * Updates the episode screen from audio-service broadcasts. STATE_CHANGED drives the buttons,
 * timer and status through updatePlaybackState. It does so only when the broadcast is for player
 * type 2 and names the playlist's current item at the episode's track index; any other state
 * change resets the screen to a stopped look. POSITION_CHANGED moves the seek bar and stores the
 * position in the cache service. TRACK_CHANGED switches the shown track, and ERROR sets the error
 * status while the service is bound.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17364_Episode$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast17364_Episode episode;
	
	public Podcast17364_Episode$AudioServiceReceiver(final Podcast17364_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED".equals(action)) {
			String state = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 0);
			AudioItem currentItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev529694.app550333.extra.CURRENT_ITEM");
			// Any failed check counts as another item playing: the seek bar goes to 0:00, the play
			// button shows and the timer is started.
			if (playerType != 2 || this.episode.playlist == null || currentItem == null || this.episode.playlist.getCurrentIndex() != this.episode.trackIndex || !currentItem.isSameItem(this.episode.playlist.getCurrentItem())) {
				this.episode.resetProgress();
				this.episode.updateButtons(false);
				this.episode.startTimer();
				return;
			}
			// state must be a PlayerState name; valueOf throws on null or an unknown name.
			this.episode.updatePlaybackState(PlayerState.valueOf(state));
			if (PlayerState.valueOf(state) == PlayerState.Playing) {
				this.episode.updateGotoMenuItem();
			}
		}
		else {
			if ("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED".equals(action)) {
				String file = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");
				// isCurrentUri rejects null and empty names, so a broadcast without FILE is
				// dropped.
				if (!this.episode.isCurrentUri(file)) {
					return;
				}
				// The position is in milliseconds, the unit the seek bar's max is set in from the
				// service duration.
				int position = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.SEEK_POSITION", 0);
				if (this.episode.getSeekBar() != null) {
					this.episode.seekBar.setProgress(position);
					this.episode.setTimeCurrent(TimeFormatter.formatMillis(position));
				}
				if (this.episode.cacheService != null) {
					// Storing the position lets updateSeekBar and updateProgress restore it later
					// for this URI.
					this.episode.cacheService.setProgress(file, position);
				}
				return;
			}
			if ("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				return;
			}
			if ("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED".equals(action)) {
				// A missing extra yields -1; an index equal to the shown track is ignored, and any
				// other index is passed to showTrack.
				int index = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", -1);
				if (index != this.episode.trackIndex) {
					this.episode.showTrack(index);
					return;
				}
			}
			else if ("com.mivorio.dev529694.app550333.broadcast.ERROR".equals(action) && this.episode.audioService != null) {
				this.episode.setStatus(CacheStatus.ERROR);
				return;
			}
		}
	}
}
