/*
 * Reflects playback-service broadcasts on the episode screen. STATE_CHANGED is applied in full
 * only when it comes from player type 2 and describes the very track this screen shows; any other
 * state event resets the progress display and shows the play button. POSITION_CHANGED moves the
 * seek bar and saves the position in the cache. TRACK_CHANGED switches the displayed track, and
 * ERROR sets the error status while a service is bound.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17354_Episode$AudioServiceReceiver extends BroadcastReceiver {
	public Podcast17354_Episode$AudioServiceReceiver(Podcast17354_Episode episode){
		this.episode = episode;
	}
	final Podcast17354_Episode episode;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED".equals(action)){

			String stateString = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 0);
			AudioItem currentTrackInfo = intent.getParcelableExtra("com.mivorio.dev529694.app550333.extra.CURRENT_ITEM");

			// All four checks must pass: player type 2, which is the type the episode sends with
			// PLAY; a non-null item; the playlist's current index equal to the shown track; and
			// the broadcast item matching the playlist's current item.
			if (playerType == 2 && episode.playlist != null &&  currentTrackInfo != null && episode.playlist.getCurrentIndex() == episode.currentTrack && currentTrackInfo.isSameItem(episode.playlist.getCurrentItem())){

				// STATE must be the exact name of a PlayerState constant, because valueOf throws
				// otherwise.
				PlayerState current = PlayerState.valueOf(stateString);

				episode.updatePlayPauseButtons(current == PlayerState.Playing);

				if (current == PlayerState.Playing) {
					episode.syncPlayerUi();
					episode.showPlaybackTimer();
					// resolveStatus keeps a known cache status such as DOWNLOADED and falls back
					// to PLAYING only when the cache reports NONE or is not bound.
					episode.updateStatus(episode.resolveStatus(episode.getCurrentUri(), CacheStatus.PLAYING));
				}
				else if (current == PlayerState.Paused){
					episode.showPausedUi();
					episode.updateStatus(CacheStatus.PAUSED);
				}
				else if (current == PlayerState.Stopped){
					// A stop sets the bar and the time text back to zero; the status then shows
					// the cache status, or STOPPED, which updateStatus displays as blank text.
					episode.resetProgress();
					episode.showPlaybackTimer();
					episode.updateStatus(episode.resolveStatus(episode.getCurrentUri(), CacheStatus.STOPPED));
				}
				else if (current == PlayerState.Preparing){
					episode.showPlaybackTimer();
					//Check if we're buffering
					if (episode.playlist != null){
						AudioItem currentItem = episode.playlist.getItem(episode.currentTrack);
						// Buffering is shown only for a downloadable item that is not yet cached,
						// or when no cache is bound; a cached file plays locally.
						if (currentItem != null && currentItem.isDownloadable()){
							if (episode.audioCache == null || !episode.audioCache.isDownloaded(currentItem.getUri())){
								episode.setStatusText(episode.getString(R.string.buffering));
							}
						}
					}
				}
				// The state string is parsed a second time here, with the same exception rule as
				// above.
				if (PlayerState.valueOf(stateString) == PlayerState.Playing){
					episode.updateGoToMenuItem();
				}
			}
			else {
				// Events for another player type or another track clear this screen's progress and
				// show the play button; for example, a type 1 event resets it.
				episode.resetProgress();
				episode.updatePlayPauseButtons(false);
				episode.showPlaybackTimer();
			}
		}
		else if ("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED".equals(action)){
			String currentUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");
			// isCurrentUri rejects null and empty strings, so a missing FILE extra is ignored.
			if (episode.isCurrentUri(currentUri)){
				// The position is in milliseconds, the same unit as the seek bar's range, which
				// showTrack sets to the duration in seconds times 1000.
				int newPosition = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar() != null){
					episode.seekBar.setProgress(newPosition);
					episode.setCurrentTimeText(TimeFormatter.formatMillis(newPosition));
				}
				if (episode.audioCache != null){
					episode.audioCache.setProgress(currentUri, newPosition);
				}
			}
		}
		else if ("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)){
			//Nothing to update here
		}
		else if ("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED".equals(action)){
			//Update the track listing
			int position = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", -1);

			// A missing TRACK_INDEX defaults to -1; showTrack returns early when the playlist has
			// no item at that index, leaving currentTrack unchanged.
			if (position != episode.currentTrack){
				episode.showTrack(position);
			}

		}
		else if ("com.mivorio.dev529694.app550333.broadcast.ERROR".equals(action)){
			if (episode.audioService != null){
				episode.updateStatus(CacheStatus.ERROR);
			}
		}
	}
}
