/*
 * Keeps the episode screen's play and pause buttons, seek bar, status text and shown track in step
 * with broadcasts from the audio service. A state change is applied only when it comes from player
 * type 2, carries an item, and the activity's playlist is positioned on the shown track with that
 * same item; any other state change resets the controls to a not-playing look. Position updates
 * move the seek bar and time label and also store the position in the cache service, where
 * refreshProgress later reads it. Track changes switch the shown track, and errors show the error
 * status only while the audio service is bound.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17377_Episode$AudioServiceReceiver extends BroadcastReceiver
{
  final Podcast17377_Episode episode;

  @Override
  public void onReceive(Context context, Intent intent)
  {
    final String action = intent.getAction();
    String state;
    int playerType;
    if ("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED".equals(action))
    {
      state = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATE");
      playerType = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 0);
      AudioItem item = (AudioItem)intent.getParcelableExtra("com.mivorio.dev529694.app550333.extra.CURRENT_ITEM");
      // The index check confirms the playlist's current item is the one on screen, and isSameItem
      // rules out a broadcast about a different item that happens to sit at that index.
      if ((playerType == 2) && (episode.playlist != null) && (item != null) && (episode.playlist.getCurrentIndex() == episode.currentTrack) && (item.isSameItem(episode.playlist.getCurrentItem())))
      {
        // valueOf throws for a null or unknown state name.
        PlayerState playerState = PlayerState.valueOf(state);
        episode.updatePlayPauseButtons(playerState == PlayerState.Playing);
        // While playing, resolveStatus prefers the status recorded in the cache (for example
        // DOWNLOADED) and falls back to PLAYING only when the cache reports NONE or is unbound.
        if (playerState == PlayerState.Playing)
        {
          episode.updateProgress();
          episode.startTicker();
          episode.showStatus(episode.resolveStatus(episode.getCurrentUri(), CacheStatus.PLAYING));
        }
        else
        {
          // Paused freezes the ticker so the time label stops advancing.
          if (playerState == PlayerState.Paused)
          {
            episode.stopTicker();
            episode.showStatus(CacheStatus.PAUSED);
          }
          else if (playerState == PlayerState.Stopped)
          {
            // Stopped puts the seek bar and time back to 0:00 but still runs the ticker.
            episode.resetProgress();
            episode.startTicker();
            episode.showStatus(episode.resolveStatus(episode.getCurrentUri(), CacheStatus.STOPPED));
          }
          else if (playerState == PlayerState.Preparing)
          {
            episode.startTicker();
            if (episode.playlist != null)
            {
              AudioItem item2 = episode.playlist.getItem(episode.currentTrack);
              if (item2 != null)
                if (item2.isDownloadable())
                {
                  // Buffering is shown only for downloadable items not yet in the cache, or when
                  // the cache service is unbound and cannot tell.
                  if ((episode.cacheService == null) || (!episode.cacheService.isDownloaded(item2.getUri())))
                    episode.setStatusText(episode.getString(R.string.buffering));
                }
            }
          }
        }
        
        // The goto-current menu entry is rechecked only on entering Playing.
        if (PlayerState.valueOf(state) == PlayerState.Playing)
        {
          episode.updateGotoMenu();
        }
      } 
      else
      {
        // A broadcast for another player or item leaves this screen looking idle.
        episode.resetProgress();
        episode.updatePlayPauseButtons(false);
        episode.startTicker();
      }

    }
    else if ("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED".equals(action))
    {
      // The variables are reused: state now holds the file URI and playerType holds the seek
      // position in milliseconds.
      state = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");
      if (episode.isCurrentFile(state))
      {
        playerType = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.SEEK_POSITION", 0);
        if (episode.getSeekBar() != null)
        {
          // getSeekBar fills the field when it returns non-null, so seekBar is set here.
          episode.seekBar.setProgress(playerType);
          String currentTimeText = TimeFormatter.formatMillis(playerType);
          episode.setCurrentTimeText(currentTimeText);
        }
        // Storing the position lets refreshProgress and updateProgress restore it when this track
        // is shown again.
        if (episode.cacheService != null)
          episode.cacheService.setProgress(state, playerType);
      }
    }
    else if ("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action));
    else
      if ("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED".equals(action))
      {
        // Defaults to -1 when the extra is missing; the track is redrawn only if the index differs
        // from the one shown.
        playerType = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", -1);
        if (playerType != episode.currentTrack)
          episode.showTrack(playerType);
      }
      else if ("com.mivorio.dev529694.app550333.broadcast.ERROR".equals(action))
      {
        // Errors change the status only while the audio service is bound.
        if (episode.audioService != null)
          episode.showStatus(CacheStatus.ERROR);
      }
  }

  public Podcast17377_Episode$AudioServiceReceiver(Podcast17377_Episode episode)
  {
    this.episode = episode;
  }
}
