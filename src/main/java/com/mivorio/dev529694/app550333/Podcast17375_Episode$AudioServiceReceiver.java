/*
 * Keeps the episode screen's play and pause buttons, seek bar, time labels and status line in step
 * with the audio service's broadcasts. State changes are applied only when the broadcast is for
 * player type 2 and the playlist's current index and item match the track the screen shows. Any
 * other state broadcast resets the controls to a stopped look. Position updates are matched by URL
 * and also stored in the audio cache as resume progress. A track change reported by the service
 * makes the screen load the new index.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17375_Episode$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Activity updated by every branch; set once in the constructor.
     */
    final Podcast17375_Episode episode;

    public Podcast17375_Episode$AudioServiceReceiver(Podcast17375_Episode episode)
    {
        this.episode = episode;
    }

    /**
     * Turns the STATE extra into a PlayerState. It returns null for a missing or unknown name, so
     * onReceive drops the broadcast instead of throwing.
     */
    private static PlayerState parseState(String stateName)
    {
        if (stateName == null)
        {
            return null;
        }

        try
        {
            return PlayerState.valueOf(stateName);
        }
        catch (IllegalArgumentException ex)
        {
            return null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED".equals(action))
        {
            String stateName = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 0);
            AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev529694.app550333.extra.CURRENT_ITEM");
            // All five conditions must hold for the broadcast to drive the controls. Example: the
            // service moves to track 3 while the screen shows track 2, so getCurrentIndex() is 3,
            // not 2, and the else branch resets the controls.
            if (playerType == 2 && this.episode.playlist != null && currentItem != null && this.episode.playlist.getCurrentIndex() == this.episode.currentTrack && currentItem.isSameItem(this.episode.playlist.getCurrentItem()))
            {
                PlayerState newState = parseState(stateName);
                if (newState == null)
                {
                    return;
                }

                this.episode.updatePlayButtons(newState == PlayerState.Playing);
                if (newState == PlayerState.Playing)
                {
                    this.episode.updateSeekBar();
                    this.episode.stopProgressTicker();
                    // resolveStatus keeps whatever status the cache holds for the file. It falls
                    // back to PLAYING only when the cache reports NONE or is not bound.
                    this.episode.showStatus(this.episode.resolveStatus(this.episode.getCurrentFile(), CacheStatus.PLAYING));
                }
                else if (newState == PlayerState.Paused)
                {
                    this.episode.startProgressTicker();
                    this.episode.showStatus(CacheStatus.PAUSED);
                }
                else if (newState == PlayerState.Stopped)
                {
                    this.episode.resetProgress();
                    this.episode.stopProgressTicker();
                    this.episode.showStatus(this.episode.resolveStatus(this.episode.getCurrentFile(), CacheStatus.STOPPED));
                }
                else if (newState == PlayerState.Preparing)
                {
                    this.episode.stopProgressTicker();
                    if (this.episode.playlist != null)
                    {
                        AudioItem track = this.episode.playlist.getItem(this.episode.currentTrack);
                        // The buffering text is shown only for downloadable tracks that the cache
                        // does not report as downloaded, or when no cache is bound. For other
                        // tracks the Preparing state leaves the status line unchanged.
                        if (track != null && track.isDownloadable())
                        {
                            if (this.episode.audioCache == null || !this.episode.audioCache.isDownloaded(track.getUri()))
                            {
                                this.episode.showStatusText(this.episode.getString(R.string.buffering));
                            }
                        }
                    }
                }

                // The goto-current-track menu item is re-evaluated only when playback starts,
                // after the status has been shown.
                if (newState == PlayerState.Playing)
                {
                    this.episode.updateGotoItem();
                }
            }
            else
            {
                // Any state broadcast for another player, playlist position or item clears the
                // seek bar and time to 0:00 and shows the play button.
                this.episode.resetProgress();
                this.episode.updatePlayButtons(false);
                this.episode.stopProgressTicker();
            }
        }
        else if ("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED".equals(action))
        {
            String fileName = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");
            // isCurrentFile rejects null and empty names, so a POSITION_CHANGED broadcast without
            // a FILE extra does nothing.
            if (this.episode.isCurrentFile(fileName))
            {
                // The position is in milliseconds, the same unit as the seek bar's max, which
                // loadTrack sets from duration * 1000. A missing extra yields 0.
                int seekPosition = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.SEEK_POSITION", 0);
                if (this.episode.getSeekBar() != null)
                {
                    this.episode.seekBar.setProgress(seekPosition);
                    this.episode.setCurrentTime(TimeFormatter.formatMillis(seekPosition));
                }

                if (this.episode.audioCache != null)
                {
                    // Storing the position lets loadTrack and updateSeekBar restore it through
                    // getProgress when this track is shown again without a prepared player.
                    this.episode.audioCache.setProgress(fileName, seekPosition);
                }
            }
        }
        else if ("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
        {
        }
        else if ("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED".equals(action))
        {
            int trackIndex = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", -1);
            // An index equal to the shown track is not reloaded, so repeated TRACK_CHANGED
            // broadcasts leave the views as they are.
            if (trackIndex != this.episode.currentTrack)
            {
                this.episode.loadTrack(trackIndex);
            }
        }
        else if ("com.mivorio.dev529694.app550333.broadcast.ERROR".equals(action))
        {
            // A player error is shown only while the episode holds a bound audio service.
            if (this.episode.audioService != null)
            {
                this.episode.showStatus(CacheStatus.ERROR);
            }
        }
    }
}
