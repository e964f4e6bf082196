/*
 * Applies results from the playlist-manager service to the podcast list activity. On a load or an
 * expansion, the manager's current playlist becomes the activity's playlist with repeat off and
 * the activity's play order. It is then merged with the track the playback service is on and bound
 * to the list. It goes to the service only if the service held no playlist or the same one. A
 * failed load asks for an expansion, and a finished or failed expansion hides the refresh spinner.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17367$PlaylistManagerReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        if("com.mivorio.dev529694.app550333.Podcast17367.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(s)) {
            // Computed before activity.playlist is replaced, so it compares the service's playlist
            // with the old one; a service playing some unrelated playlist is not handed this one.
            boolean flag = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = activity.getPlayOrder();
            // With no current playlist in the manager, the activity keeps its old playlist and
            // menu.
            Playlist playlist1 = Podcast17367_PlaylistManager.getCurrentPlaylist();
            if(playlist1 != null)
            {
                activity.playlist = playlist1;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                // Runs before bindListAdapter so the track index and player state copied from the
                // service are in place when the rows are drawn.
                activity.updateFromCurrentTrack(activity.playlist);
                activity.bindListAdapter(activity.getListView());
                // A loaded playlist is written back through the manager; the expanded branch skips
                // this because expandPlaylist already asks the manager to save after expanding.
                activity.savePlaylist();
                if(flag)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
                // Rebuilds the options menu so the refresh and go-to-current-track items reflect
                // the new playlist.
                activity.invalidateOptionsMenu();
            }
        } else
        if("com.mivorio.dev529694.app550333.Podcast17367.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(s))
            activity.expandPlaylist();
        else
        if("com.mivorio.dev529694.app550333.Podcast17367.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(s))
        {
            boolean flag1 = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = activity.getPlayOrder();
            Playlist playlist3 = Podcast17367_PlaylistManager.getCurrentPlaylist();
            if(playlist3 != null)
            {
                activity.playlist = playlist3;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                activity.updateFromCurrentTrack(activity.playlist);
                activity.bindListAdapter(activity.getListView());
                if(flag1)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
                activity.invalidateOptionsMenu();
            }
            // Runs even when no playlist came back, so the spinner is always hidden once an
            // expansion answer arrives.
            activity.hideRefreshProgress();
        } else
        if("com.mivorio.dev529694.app550333.Podcast17367.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(s))
            ;
        else
        if("com.mivorio.dev529694.app550333.Podcast17367.PlaylistManager.broadcast.ERROR".equals(s))
        {
            // PlaylistStatus.valueOf throws IllegalArgumentException for a string that is not the
            // name of one of its constants.
            String s1 = intent.getStringExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.STATUS");
            if(s1 != null)
                switch(PlaylistStatus.valueOf(s1))
                {
                default:
                    break;

                // Only a failed expansion is handled, since that is the request for which
                // expandPlaylist showed the spinner.
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;
                }
        }
    }

    /**
     * Activity whose playlist, service reference and UI this receiver updates; set once in the
     * constructor.
     */
    final Podcast17367 activity;

    public Podcast17367$PlaylistManagerReceiver(Podcast17367 podcast17367)
    {
       super();
       activity = podcast17367;
    }
}
