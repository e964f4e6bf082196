/*
 * Mirrors playback broadcasts from the audio service into the list activity, but only while the
 * service is playing the activity's own playlist, as isPlayingThisPlaylist decides. State changes
 * redraw the list, position updates move the seek bar and the elapsed-time label, and errors
 * replace the status text.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast17368$AudioServiceReceiver extends BroadcastReceiver {
   final Podcast17368 podcast;

   public Podcast17368$AudioServiceReceiver(Podcast17368 podcast) {
      this.podcast = podcast;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Broadcasts about another playlist are dropped, so this list's rows and seek bar do not
      // follow a different player.
      if(this.podcast.isPlayingThisPlaylist()) {
         if("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED".equals(action)) {
            intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATE");
            intent.getIntExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 0);
            BaseAdapter adapter = (BaseAdapter)this.podcast.getListAdapter();
            if(adapter != null) {
               adapter.notifyDataSetChanged();
            }
         } else if("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED".equals(action)) {
            // The seek bar may be null after onStop clears it, and then neither it nor the time
            // label is updated. For example, a position of 65000 goes both to setProgress and
            // through formatTime to the label.
            if(this.podcast.seekBar != null) {
               int seekPosition = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.SEEK_POSITION", 0);
               this.podcast.seekBar.setProgress(seekPosition);
               Podcast17368.setTimeCurrent(this.podcast, Podcast17368.formatTime(seekPosition));
            }
         } else if(!"com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)
               && !"com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED".equals(action)
               && "com.mivorio.dev529694.app550333.broadcast.ERROR".equals(action)) {
            // NOW_PLAYING_TEXT_CHANGED and TRACK_CHANGED are matched but cause no update here. An
            // ERROR with a non-null message goes to setStatusText.
            String errorMessage = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
            if(errorMessage != null) {
               Podcast17368.setStatusText(this.podcast, errorMessage);
            }
         }
      }

   }
}
