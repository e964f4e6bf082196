/*
 * Receives the ringtone service's success and error broadcasts for the activity, which registers
 * it from onStart to onStop; both actions are accepted and neither one changes the screen or any
 * state.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17374$SetRingtoneReceiver extends BroadcastReceiver {

    final Podcast17374 activity;

    public Podcast17374$SetRingtoneReceiver(Podcast17374 act) {
        activity = act;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to do
        } else if ("com.mivorio.dev529694.app550333.SetRingtoneService.ERROR".equals(action)) {
            // Nothing to do
        }
    }
}
