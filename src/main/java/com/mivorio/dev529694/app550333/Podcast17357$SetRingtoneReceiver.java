/*
 * Receives the success and error broadcasts of the ringtone-setting service for the owning
 * activity, which registers it in onStart and unregisters it in onStop; it matches both actions
 * but takes no step on either.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17357$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast17357 activity;

    public Podcast17357$SetRingtoneReceiver(Podcast17357 podcast17357) {
        this.activity = podcast17357;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev529694.app550333.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
