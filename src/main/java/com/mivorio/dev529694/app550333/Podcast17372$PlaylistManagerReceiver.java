/*
 * Applies the results of Podcast17372_PlaylistManager requests to the activity. After a load or an
 * expansion it takes the manager's current playlist, forces repeat off and the activity's shuffle
 * mode on it, hands it to the audio service, rebinds the list and refreshes the options menu. A
 * failed load falls back to expanding the playlist from resources, and an expansion result or
 * expansion error stops the refresh spinner. The playlist object travels through the manager's
 * static current-playlist slot, not through intent extras.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17372$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Podcast17372 activity;

	public Podcast17372$PlaylistManagerReceiver(Podcast17372 podcast17372)
    {
        super();
        activity = podcast17372;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev529694.app550333.Podcast17372.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Computed before activity.playlist is replaced: the service counts as playing this
            // screen's list when it has no playlist yet or holds one matching the old list, so the
            // new list should replace it.
            boolean playingPlaylist = (activity.audioService != null && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
          	RepeatMode repeatMode = RepeatMode.OFF;
         	ShuffleMode shuffleMode = activity.getShuffleMode();
            // A null from the manager's slot leaves the current list and menu untouched.
            Playlist newPlaylist = Podcast17372_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
	            activity.playlist = newPlaylist;
	            activity.playlist.setRepeatMode(repeatMode);
	            activity.playlist.setShuffleMode(shuffleMode);
	            // Called after activity.playlist is reassigned, so inside syncServicePlaylist the
	            // activity's playlist and newPlaylist are the same object.
	            Podcast17372.syncServicePlaylist(activity, activity.playlist);
	            activity.updateList(activity.getListView());
	            // Only the load path saves here; the expansion request sent by expandPlaylist
	            // already carries SAVE_AFTER_EXPANDING.
	            activity.savePlaylist();
	            if (playingPlaylist) {
	                activity.audioService.setPlaylist(activity.playlist);
	                activity.audioService.updatePlaylist();
	            }
	            activity.invalidateOptionsMenu();
            }
        } else
        if ("com.mivorio.dev529694.app550333.Podcast17372.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
        	// No usable saved playlist, so the list is rebuilt from the track resource arrays;
        	// expandPlaylist also shows the refresh spinner.
        	activity.expandPlaylist();
        } else
        if ("com.mivorio.dev529694.app550333.Podcast17372.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            boolean playingPlaylist = (activity.audioService != null && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
          	RepeatMode repeatMode = RepeatMode.OFF;
         	ShuffleMode shuffleMode = activity.getShuffleMode();
            Playlist newPlaylist = Podcast17372_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
	            activity.playlist = newPlaylist;
	            activity.playlist.setRepeatMode(repeatMode);
	            activity.playlist.setShuffleMode(shuffleMode);
	            Podcast17372.syncServicePlaylist(activity, activity.playlist);
	            activity.updateList(activity.getListView());
	            if (playingPlaylist) {
	                activity.audioService.setPlaylist(activity.playlist);
	                activity.audioService.updatePlaylist();
	            }
	            activity.invalidateOptionsMenu();
            }
            // Runs even when the manager produced no playlist, so the spinner started by
            // expandPlaylist stops either way.
            activity.hideRefreshing();
        } else
        if (!"com.mivorio.dev529694.app550333.Podcast17372.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev529694.app550333.Podcast17372.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String status = intent.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.STATUS");
            if (status != null)
            {
                // valueOf throws IllegalArgumentException if STATUS is not the name of a
                // PlaylistStatus constant.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus)
                {
                default:
                    return;
                // Only an expansion error clears the spinner; other error statuses leave the
                // screen as it is.
                case ERROR_EXPANDING:
                    activity.hideRefreshing();
                    return;
                }	
            }
        }
    }
}
