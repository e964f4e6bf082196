/*
 * Receives the ringtone service's success and error broadcasts for the Podcast17369 activity,
 * which registers it in onStart and unregisters it in onStop. Both actions are matched, but
 * neither has any effect.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17369$SetRingtoneReceiver extends BroadcastReceiver {

    final Podcast17369 podcast;

    public Podcast17369$SetRingtoneReceiver(Podcast17369 podcast17369) {
        super();
        this.podcast = podcast17369;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Do nothing
        } else if ("com.mivorio.dev529694.app550333.SetRingtoneService.ERROR".equals(action)) {
            // Do nothing
        }
    }
}
