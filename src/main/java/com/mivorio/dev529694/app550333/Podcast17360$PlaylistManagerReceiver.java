/*
 * Applies results from the playlist manager to the list activity passed to its constructor. After
 * a load or an expansion it takes the manager's static current playlist, sets repeat to OFF and
 * shuffle to getPlaybackOrder(), passes it through syncServicePlaylist, rebuilds the list and
 * refreshes the options menu; only the loaded case saves the playlist back. A report that nothing
 * was loaded starts an expansion instead, and an ERROR whose status is ERROR_EXPANDING stops the
 * refresh spinner. The activity registers this receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17360$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Podcast17360 podcast;

    public Podcast17360$PlaylistManagerReceiver(Podcast17360 activity)
    {
		podcast = activity;
	}

	@Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev529694.app550333.Podcast17360.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Computed before the playlist field is replaced: true when a service is bound and it
            // holds no playlist or one matching the old playlist. It decides whether the service
            // is pointed at the new list further down.
            boolean serviceIsPlaying = podcast.audioService != null
            		&& (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist));

            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = podcast.getPlaybackOrder();

            // When the manager has no current playlist nothing changes, so the old list stays on
            // screen.
            Playlist newPlaylist = Podcast17360_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null)
            {
                podcast.playlist = newPlaylist;
                podcast.playlist.setRepeatMode(repeatMode);
                podcast.playlist.setShuffleMode(shuffleMode);
                
                podcast.syncServicePlaylist(podcast.playlist);

                podcast.updateList(podcast.getListView());

                // Saving hands the playlist back to the manager through its static current
                // playlist and a SAVE intent.
                podcast.savePlaylist();
                
                if (serviceIsPlaying) {
               	 	// Done even when syncServicePlaylist returned early without handing the list
               	 	// over, so a service that was on the old playlist always ends up on the new
               	 	// one.
               	 	podcast.audioService.setPlaylist(podcast.playlist);
               	 	
               	 	podcast.audioService.updatePlaylist();
                }
                
                // Rebuilding the menu makes onPrepareOptionsMenu run again, so the
                // go-to-current-track item follows the new playlist.
                podcast.invalidateOptionsMenu();
            }
        }
        else if ("com.mivorio.dev529694.app550333.Podcast17360.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // When the manager reports that no playlist was loaded, the list is rebuilt by
            // expanding it from the track resource arrays.
            podcast.expandPlaylist();
        }
        else if ("com.mivorio.dev529694.app550333.Podcast17360.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as the loaded case except that nothing is saved here; expandPlaylist
            // already asked the manager to save after expanding.
            boolean serviceIsPlaying = podcast.audioService != null
            		&& (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist));

            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = podcast.getPlaybackOrder();

            Playlist newPlaylist = Podcast17360_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null)
            {
                podcast.playlist = newPlaylist;
                podcast.playlist.setRepeatMode(repeatMode);
                podcast.playlist.setShuffleMode(shuffleMode);
                
                podcast.syncServicePlaylist(podcast.playlist);

                podcast.updateList(podcast.getListView());

                if (serviceIsPlaying) {
               	 	podcast.audioService.setPlaylist(podcast.playlist);
               	 	
               	 	podcast.audioService.updatePlaylist();
                }
                
                podcast.invalidateOptionsMenu();
            }

            // The spinner started by expandPlaylist is hidden whether or not a playlist came back.
            podcast.hideRefreshProgress();
        }
        else if ("com.mivorio.dev529694.app550333.Podcast17360.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
        }
        else if ("com.mivorio.dev529694.app550333.Podcast17360.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusString = intent
                    .getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.STATUS");
            // A missing STATUS extra skips the switch entirely.
            if (statusString != null)
            {
                // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
                // constant.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);

                switch (status)
                {
                // Only a failed expansion needs the spinner stopped; every other status is ignored
                // here.
                case ERROR_EXPANDING:
                	podcast.hideRefreshProgress();
                	break;
             	default:
             		{
             		}
                }
            }
        }
    }
}
