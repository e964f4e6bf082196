/*
 * Receives the SetRingtoneService result broadcasts, RINGTONE_SET and ERROR, for the Podcast17375
 * activity it is built with; the activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17375$SetRingtoneReceiver extends BroadcastReceiver
{
    final Podcast17375 podcast;

    public Podcast17375$SetRingtoneReceiver(final Podcast17375 podcast) {
        super();
        this.podcast = podcast;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_SET".equals(action)) {}
        else if ("com.mivorio.dev529694.app550333.SetRingtoneService.ERROR".equals(action)) {}
    }
}
