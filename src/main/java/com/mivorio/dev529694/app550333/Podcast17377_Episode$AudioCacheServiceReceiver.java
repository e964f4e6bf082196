/*
 * Reacts to broadcasts from the audio cache service for the episode screen it was built with,
 * updating that screen's status text, download progress bar and menu items. Most branches act only
 * when the intent's source URI equals the URI of the track being shown, so events for other
 * episodes are dropped. When a download finishes or the file is already cached, it hides the
 * progress bar, records the new status in the cache service (at the player's position when one is
 * known) and, if the request asked for autoplay, starts the audio service on the shown track. It
 * reads and writes the activity's fields directly, so it depends on the state that activity's
 * lifecycle sets up.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast17377_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{
  /**
   * Activity whose views and service references every branch reads and updates; set once by the
   * constructor.
   */
  final Podcast17377_Episode episode;

  @Override
  public void onReceive(Context context, Intent intent)
  {
    final String action = intent.getAction();

    String filename;

    String fromUri;

    String status;
    // LOADED is matched by cache file name rather than by URI; only the name the activity saves
    // under in onStop triggers a menu refresh.
    if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED".equals(action))
    {
      filename = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
      if ((filename != null) && (filename.equals("Podcast17377_cache.dat")))
        episode.updateMenuItems();

    }
    else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADING".equals(action))
    {
      fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
      // The null and length checks reject intents without a source before comparing against the
      // shown track's URI.
      if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentUri())))
        episode.updateMenuItems();
    }
    else if (("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED".equals(action)) || ("com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)))
    {
      fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
      if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentUri())))
      {
        // The progress bar is found lazily and kept on the activity; it can still be null if the
        // layout lacks it, hence the second check.
        if (episode.downloadProgress == null)
          episode.downloadProgress = ((ProgressBar)episode.findViewById(R.id.download_progress));
        if (episode.downloadProgress != null)
          episode.downloadProgress.setVisibility(View.GONE);
        episode.updateMenuItems();

        // A missing AUTOPLAY extra counts as false, so a plain download only marks the item as
        // downloaded.
        boolean autoplay = intent.getBooleanExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
        if (autoplay)
        {
          Intent playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
          episode.showStatus(CacheStatus.PLAYING);
          // Status is recorded only while the cache service is bound and a playlist exists.
          if ((fromUri != null) && (episode.cacheService != null) && (episode.playlist != null))
          {
            // -1 stands for no known position; it stays -1 when the audio service is unbound. For
            // example, a player position of 42000 leads to setStatusAt(uri, 42000, PLAYING), while
            // -1 leads to setStatus(uri, PLAYING).
            int position = -1;
            if (episode.audioService != null)
              position = episode.audioService.getPosition();
            if (position != -1)
              episode.cacheService.setStatusAt(fromUri, position, CacheStatus.PLAYING);
            else
              episode.cacheService.setStatus(fromUri, CacheStatus.PLAYING);
          }
          // Player type 2 is the value the audio receiver checks before it applies state changes,
          // so this screen follows the playback it starts here.
          playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", episode.currentTrack);
          playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
          // startAudioService also binds to the service if not yet bound; if already bound it
          // refreshes the seek bar instead.
          episode.startAudioService(playIntent);
        } else
        {
          episode.showStatus(CacheStatus.DOWNLOADED);
          if ((fromUri != null) && (episode.cacheService != null) && (episode.playlist != null))
          {
            int position = -1;
            if (episode.audioService != null)
              position = episode.audioService.getPosition();
            if (position != -1)
              episode.cacheService.setStatusAt(fromUri, position, CacheStatus.DOWNLOADED);
            else
              episode.cacheService.setStatus(fromUri, CacheStatus.DOWNLOADED);
          }
        }
      }
    }
    else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED".equals(action))
    {
      fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
      if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentUri())))
      {
        episode.setStatusText(context.getString(R.string.status_deleted));
        if (episode.handler != null)
        {
          // The deleted message stays up for 4500 ms before the posted task runs on the activity's
          // main-thread handler.
          Runnable clearTask = new Podcast17377_ClearStatusTask(this);
          episode.handler.postDelayed(clearTask, 4500L);
        }
        Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
      }
    }
    else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED".equals(action))
    {
      fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
      if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentUri())))
      {
        episode.showStatus(CacheStatus.CANCELLED);
        episode.updateMenuItems();
      }
    }
    else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR".equals(action))
    {
      fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
      if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentUri())))
      {
        // A non-empty error message is shown through the error_message format string; otherwise
        // the generic ERROR label is used.
        status = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
        if ((status != null) && (status.length() > 0))
          episode.setStatusText(context.getString(R.string.error_message, new Object[] { status }));
        else
          episode.showStatus(CacheStatus.ERROR);
        episode.updateMenuItems();
      }
    }
    else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE".equals(action))
    {
      // STATUS_CHANGE names the file in the FILE extra instead of FROM_URI; the same match against
      // the shown track applies.
      status = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");
      if ((status != null) && (status.length() > 0) && (status.equals(episode.getCurrentUri())))
      {
        String item = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATUS");
        if (item != null)
        {
          // valueOf throws IllegalArgumentException for a string that is not a CacheStatus
          // constant name; only a null extra is guarded.
          CacheStatus st = CacheStatus.valueOf(item);
          episode.showStatus(st);
          episode.updateMenuItems();
        }
      }
    }
  }

  /**
   * Holds the activity for the receiver's lifetime; the activity registers it in onStart and
   * unregisters it in onStop.
   */
  public Podcast17377_Episode$AudioCacheServiceReceiver(Podcast17377_Episode episode)
  {
    this.episode = episode;
  }
}
