/*
 * Receiver that Podcast17376 registers in onStart and unregisters in onStop for the
 * SetRingtoneService RINGTONE_SET and ERROR broadcasts. onReceive compares the action with those
 * names and changes no state.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17376$SetRingtoneReceiver extends BroadcastReceiver
{
    final Podcast17376 activity;

    public Podcast17376$SetRingtoneReceiver(Podcast17376 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev529694.app550333.SetRingtoneService.ERROR".equals(action);
        }
    }
}
