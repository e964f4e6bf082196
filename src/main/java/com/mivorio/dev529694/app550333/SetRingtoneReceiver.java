/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the list activity. It
 * compares the action against each one and takes no further step for either of them.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver
{
    final Podcast17358 activity;
    
    public SetRingtoneReceiver(final Podcast17358 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (!"com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev529694.app550333.SetRingtoneService.ERROR".equals(action);
        }
    }
}
