/*
 * Applies the playlist manager service's answers to the activity. The sequence is LOAD, then
 * PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED followed by EXPAND and PLAYLIST_EXPANDED. A delivered
 * playlist is read from the manager's shared current playlist, set to repeat OFF and to the
 * activity's play order, and handed to the audio service before it is shown in the list. An expand
 * error or completion hides the refresh spinner that expandPlaylist showed.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17373$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Podcast17373 activity;

	public Podcast17373$PlaylistManagerReceiver(Podcast17373 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev529694.app550333.Podcast17373.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			boolean refreshNeeded = false;
			// This check runs before activity.playlist is replaced, because it compares the
			// service's playlist with the old one. It is true when the service has no playlist or
			// already plays this one, so a service busy with another playlist keeps it.
			if (activity.audioService != null)
			{
				if (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
				{
					refreshNeeded = true;
				}
			}
			RepeatMode repeat = RepeatMode.OFF;
			ShuffleMode shuffle = activity.getPlayOrder();

			Playlist p = Podcast17373_PlaylistManager.getCurrentPlaylist();
			if (p != null)
			{
				activity.playlist = p;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setShuffleMode(shuffle);

				Podcast17373.applyPlaylist(activity, activity.playlist);

				activity.refreshList(activity.getListView());
				// A loaded playlist is sent back to the manager to be saved; the expanded branch
				// below skips this because expandPlaylist's request already asks for a save after
				// expanding.
				activity.savePlaylist();
				if (refreshNeeded)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
				activity.invalidateOptionsMenu();
			}
		}
		else if ("com.mivorio.dev529694.app550333.Podcast17373.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// With no loaded playlist, the activity asks the manager to expand one from its
			// resources and starts the spinner.
			activity.expandPlaylist();
		}
		else if ("com.mivorio.dev529694.app550333.Podcast17373.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean refreshNeeded = false;
			if (activity.audioService != null)
			{
				if (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
				{
					refreshNeeded = true;
				}
			}

			RepeatMode repeat = RepeatMode.OFF;
			ShuffleMode shuffle = activity.getPlayOrder();

			Playlist p = Podcast17373_PlaylistManager.getCurrentPlaylist();
			if (p != null)
			{
				activity.playlist = p;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setShuffleMode(shuffle);
				Podcast17373.applyPlaylist(activity, activity.playlist);

				activity.refreshList(activity.getListView());
				if (refreshNeeded)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
				activity.invalidateOptionsMenu();
			}
			activity.hideProgress();
		}
		else if ("com.mivorio.dev529694.app550333.Podcast17373.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
		}
		else if ("com.mivorio.dev529694.app550333.Podcast17373.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String extra = intent.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.STATUS");
			if (extra != null)
			{
				// valueOf throws IllegalArgumentException for a string that names no
				// PlaylistStatus constant. Only ERROR_EXPANDING gets a reaction: it hides the
				// spinner, which would otherwise wait for a PLAYLIST_EXPANDED that does not come.
				PlaylistStatus status = PlaylistStatus.valueOf(extra);
				switch (status)
				{
				case ERROR_EXPANDING:
					activity.hideProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
