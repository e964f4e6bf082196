/*
 * Receives the RINGTONE_SET and ERROR broadcasts that the activity registers it for in onStart,
 * and holds the activity it was built with. onReceive only compares the action strings and changes
 * no state.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17368$SetRingtoneReceiver extends BroadcastReceiver {
   final Podcast17368 podcast;

   public Podcast17368$SetRingtoneReceiver(Podcast17368 podcast) {
      this.podcast = podcast;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if(!"com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_SET".equals(action)) {
         "com.mivorio.dev529694.app550333.SetRingtoneService.ERROR".equals(action);
      }

   }
}
