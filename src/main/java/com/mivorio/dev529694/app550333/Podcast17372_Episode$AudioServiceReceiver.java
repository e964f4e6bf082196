/*
 * Turns AudioService broadcasts into seek-bar, time, button and status updates on the episode
 * screen that owns it. State changes are applied in full only for the track on display; broadcasts
 * about other players or tracks reset the controls to a stopped look.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17372_Episode$AudioServiceReceiver
        extends BroadcastReceiver
{
    final Podcast17372_Episode episode;

    public Podcast17372_Episode$AudioServiceReceiver(Podcast17372_Episode episode)
    {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        int itemIndex;
        if ("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED".equals(action))
        {
            String stateName = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 0);
            AudioItem currentItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev529694.app550333.extra.CURRENT_ITEM");
            // State applies only when it comes from player type 2 (the type this screen puts in
            // its PLAY intents), the playlist's current index equals the displayed track and the
            // broadcast item is the same item; any failed check resets the bar, shows the play
            // button and starts the progress timer.
            if ((playerType != 2) || (episode.playlist == null) || (currentItem == null) || (episode.playlist.getCurrentIndex() != episode.currentTrack) || (!currentItem.isSameItem(episode.playlist.getCurrentItem())))
            {
                episode.resetSeekBar();
                Podcast17372_Episode.showPlayButton(episode);
                episode.startProgressTimer();
            }
            else
            {
                // STATE must name a PlayerState constant, as valueOf throws on null or unknown
                // names; on Playing the goto-current menu item is re-evaluated as well.
                Podcast17372_Episode.applyPlayerState(episode, PlayerState.valueOf(stateName));
                if (PlayerState.valueOf(stateName) == PlayerState.Playing) {
                    episode.updateGotoItem();
                }
            }
        }
        else if ("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED".equals(action))
        {
            String playingUrl = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");
            // isCurrentItem returns false for a null or empty FILE, so such broadcasts change
            // nothing.
            if (episode.isCurrentItem(playingUrl))
            {
                // Position is in milliseconds, matching formatMillis; it is also stored in the
                // cache service so updateProgress and updatePlayback can restore it after the
                // screen returns.
                int seekPosition = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.SEEK_POSITION", 0);
                if (episode.getSeekBar() != null)
                {
                    episode.seekBar.setProgress(seekPosition);

                    episode.setCurrentTime(TimeFormatter.formatMillis(seekPosition));
                }
                if (episode.cacheService != null) {
                    episode.cacheService.setProgress(playingUrl, seekPosition);
                }
            }
        }
        else if ("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
        {
            // The now-playing text is not shown on this screen.
        }
        else if ("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED".equals(action))
        {
            itemIndex = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", -1);
            // The episode redraws only when the service has moved to a different track from the
            // one shown.
            if (itemIndex != episode.currentTrack) {
                Podcast17372_Episode.displayTrack(episode, itemIndex);
            }
        }
        else if ("com.mivorio.dev529694.app550333.broadcast.ERROR".equals(action)) {
            // Player errors are shown only while the audio service is bound to this screen.
            if (episode.audioService != null) {
                Podcast17372_Episode.showStatus(episode, CacheStatus.ERROR);
            }
        }
    }
}
