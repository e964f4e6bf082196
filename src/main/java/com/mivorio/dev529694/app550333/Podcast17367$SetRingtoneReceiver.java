/*
 * Receives the result broadcasts of the ringtone-setting service on behalf of the podcast list
 * activity, which registers it in onStart and unregisters it in onStop; it compares the action
 * with the two ringtone actions.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17367$SetRingtoneReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        if("com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_SET".equals(s))
            ;
        else
            "com.mivorio.dev529694.app550333.SetRingtoneService.ERROR".equals(s);
    }

    final Podcast17367 activity;

    public Podcast17367$SetRingtoneReceiver(Podcast17367 podcast17367)
    {
        super();
        activity = podcast17367;
    }
}
