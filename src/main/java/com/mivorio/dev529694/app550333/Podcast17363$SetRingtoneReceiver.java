/*
 * Receiver that the list activity registers in onStart for the ringtone service's RINGTONE_SET and
 * ERROR broadcasts and unregisters in onStop. Its onReceive only compares the action against those
 * two names.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17363$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast17363 activity;

    public Podcast17363$SetRingtoneReceiver(Podcast17363 activity1) {
        activity = activity1;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev529694.app550333.SetRingtoneService.ERROR".equals(action);
        }
    }
}
