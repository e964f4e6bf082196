/*
 * Forwards player broadcasts to the list activity passed to its constructor, but only while that
 * activity's isPlayingHere() check holds. A state change redraws the list rows, a position change
 * moves the activity's progress bar and writes the formatted time into its time label, and an
 * error message becomes the activity's status text. The other registered actions are accepted and
 * have no effect.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The local receiver which handles broadcast intents fired to update the status
 * in the main activity.
 */
public class Podcast17360$AudioServiceReceiver extends BroadcastReceiver
{
   final Podcast17360 podcast;

   public Podcast17360$AudioServiceReceiver(Podcast17360 podcast)
   {
      this.podcast = podcast;
   }

   @Override
   public void onReceive(Context context, Intent intent)
   {
      String action = intent.getAction();
      // The check runs before the action is even looked at, so a service playing some other
      // playlist never moves this screen's progress bar or changes its status line.
      if (podcast.isPlayingHere())
      {
    	  if ("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED".equals(action)) {

              // Get the latest state
              String playerState = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATE");
              int playerType = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 0);
              
              BaseAdapter listAdapter = (BaseAdapter) podcast.getListAdapter();
              if (listAdapter != null)
           	   	{
        		   // The redraw is the only effect of a state change here: notifyDataSetChanged
        		   // makes the adapter rebuild its visible rows.
        		   listAdapter.notifyDataSetChanged();
        	   	}
    	  }
    	  else if ("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED".equals(action)) {
              // Position updates are skipped while progressBar is null, which onStop sets. A
              // missing SEEK_POSITION extra reads as 0, putting the bar back at its start.
              if (podcast.progressBar != null)
              {
                  int seekPosition = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.SEEK_POSITION", 0);
                  podcast.progressBar.setProgress(seekPosition);
                  
                  // The same position value drives both the bar and the label text, so they cannot
                  // disagree.
                  String timeText = TimeFormatter.formatMillis(seekPosition);
                  
                  // The time label is looked up once and kept in the activity field; a failed
                  // lookup leaves it null and the next broadcast tries again.
                  if (podcast.timeView == null) {
              	    podcast.timeView = (TextView) podcast.findViewById(R.id.time_current);
                  }
                  
                  if (podcast.timeView != null) {
                	  podcast.timeView.setText(timeText);
                  }
              }
          }
    	  else if ("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
              
              // Do nothing in this app for this action
          }
    	  else if ("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED".equals(action)) {
    	  }
    	  else if ("com.mivorio.dev529694.app550333.broadcast.ERROR".equals(action)) {
              String error = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
              // A null error leaves the status text as it was; an empty string clears it.
              if (error != null) {
                  podcast.setStatusText(error);
              }
    	  }
      }
   }
}
