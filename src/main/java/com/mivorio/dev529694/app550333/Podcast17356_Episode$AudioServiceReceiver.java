/*
 * Turns broadcasts from AudioService into updates of the episode screen's play and pause buttons,
 * seek bar, status text and shown track. State broadcasts are applied only when the player type is
 * 2 and the playlist's current index and item match the track this screen shows. Any other state
 * broadcast resets the screen to a not-playing look. Position broadcasts move the seek bar and
 * also store the position in the cache service, so it can be restored later.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17356_Episode$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * The activity this receiver updates; its fields are read and written directly.
	 */
	final Podcast17356_Episode episode;
	
	public Podcast17356_Episode$AudioServiceReceiver( Podcast17356_Episode podcast )
	{
		episode = podcast;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED".equals(action))
		{
			String stateName = intent.getStringExtra( "com.mivorio.dev529694.app550333.extra.STATE" );
			// A missing player type reads as 0, which fails the type-2 test and sends the
			// broadcast to the reset branch.
			int playerType = intent.getIntExtra( "com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 0 );
			AudioItem item = (AudioItem)intent.getParcelableExtra( "com.mivorio.dev529694.app550333.extra.CURRENT_ITEM" );
			// All four tests must hold. For example, if the playlist's current index is 3 while
			// the screen shows track 5, the broadcast is about another track and the reset branch
			// runs instead.
			if (playerType == 2 && episode.playlist != null
					&& item != null
					&& episode.playlist.getCurrentIndex() == episode.currentTrack
					&& item.isSameItem(episode.playlist.getCurrentItem() )) {
				// Enum.valueOf throws NullPointerException when the STATE extra is missing and
				// IllegalArgumentException when it is not a PlayerState name.
				PlayerState state = PlayerState.valueOf( stateName );
				episode.updatePlayPauseButtons( state == PlayerState.Playing );
				if (state == PlayerState.Playing)
				{
					episode.updateSeekBar();
					// stopProgressTimer calls start() on the ProgressTimer and shows the current
					// time text, while startProgressTimer calls pause(); these helpers are called
					// as named here.
					episode.stopProgressTimer();
					// resolveStatus prefers the cache's own status for the file, so a downloaded
					// track shows its cache state and an unknown one shows PLAYING.
					episode.setStatusText(episode.resolveStatus(episode.getCurrentFile(), CacheStatus.PLAYING));
				}
				else if (state == PlayerState.Paused)
				{
					episode.startProgressTimer();
					episode.setStatusText(CacheStatus.PAUSED);
				}
				else if (state == PlayerState.Stopped)
				{
					episode.resetProgress();
					episode.stopProgressTimer();
					episode.setStatusText(episode.resolveStatus(episode.getCurrentFile(), CacheStatus.STOPPED));
				}
				else if (state == PlayerState.Preparing)
				{
					episode.stopProgressTimer();
					if (episode.playlist != null) {
						AudioItem currentItem = episode.playlist.getItem(episode.currentTrack);
						if (currentItem != null) {
							// The buffering message appears only for a downloadable item that is
							// not yet cached, because a cached file is played locally.
							if (currentItem.isDownloadable() && (episode.cacheService == null || !episode.cacheService.isDownloaded(currentItem.getUri()))) {
								episode.setStatusMessage(episode.getString(R.string.buffering));
							}
						}
					}
				}
				// The state name is parsed again here; the goto-track menu item is refreshed only
				// while playing.
				if (PlayerState.valueOf(stateName) == PlayerState.Playing) {
					episode.updateGotoMenuItem();
				}
			}
			else
			{
				episode.resetProgress();
				episode.updatePlayPauseButtons( false );
				episode.stopProgressTimer();
			}
		} else if ("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");
			// isCurrentTrack rejects null and empty names, so a broadcast without the FILE extra
			// is ignored.
			if (episode.isCurrentTrack(file)) {
				int position = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar() != null) {
					// getSeekBar has just cached the view in the seekBar field, so the field is
					// used directly. Positions are in milliseconds, as the formatMillis call
					// shows.
					episode.seekBar.setProgress(position);
					episode.setCurrentTimeText(TimeFormatter.formatMillis(position));
				}
				if (episode.cacheService != null) {
					// Storing the position per file lets restoreProgress and updateSeekBar put the
					// seek bar back when the track is shown again.
					episode.cacheService.setProgress(file, position);
				}
			}
		}
		else if ("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// now-playing text is not shown on this screen
		}
		else if ("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED".equals(action))
		{
			// -1 is the default when the extra is missing; showTrack is called only when the index
			// differs from the shown one.
			int trackIndex = intent.getIntExtra( "com.mivorio.dev529694.app550333.extra.TRACK_INDEX", -1 );
			if (trackIndex != episode.currentTrack)
			{
				episode.showTrack(trackIndex);
			}
		}
		else if ("com.mivorio.dev529694.app550333.broadcast.ERROR".equals(action))
		{
			// Errors are shown only while the audio service is bound.
			if (episode.audioService != null)
			{
				episode.setStatusText(CacheStatus.ERROR);
			}
		}
	}
}
