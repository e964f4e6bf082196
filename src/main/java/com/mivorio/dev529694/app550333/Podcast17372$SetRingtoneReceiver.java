/*
 * Receives the RINGTONE_SET and ERROR broadcasts from SetRingtoneService that the Podcast17372
 * activity registers it for in onStart and unregisters in onStop; the owning activity is passed to
 * its constructor.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17372$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Podcast17372 activity;

	public Podcast17372$SetRingtoneReceiver(Podcast17372 podcast17372)
    {
        super();
        activity = podcast17372;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if(!"com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            "com.mivorio.dev529694.app550333.SetRingtoneService.ERROR".equals(action);
        }
    }
}
