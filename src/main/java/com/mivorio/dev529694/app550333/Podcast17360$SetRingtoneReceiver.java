package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The local receiver which handles broadcast intents fired to update the status
 * in the main activity.
 */
public class Podcast17360$SetRingtoneReceiver extends BroadcastReceiver
{
   /**
    * Registered in onStart and unregistered in onStop for both SetRingtoneService broadcasts;
    * neither action changes the activity.
    */
   final Podcast17360 podcast;

   public Podcast17360$SetRingtoneReceiver(Podcast17360 podcast)
   {
      this.podcast = podcast;
   }

   @Override
   public void onReceive(Context context, Intent intent)
   {
      String action = intent.getAction();
      if ("com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_SET".equals(action))
      {
      }
      else if ("com.mivorio.dev529694.app550333.SetRingtoneService.ERROR".equals(action))
      {
      }
   }
}
