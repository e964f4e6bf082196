/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity, matched by
 * exact action string; the activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17373$SetRingtoneReceiver extends BroadcastReceiver
{
	final Podcast17373 activity;

	public Podcast17373$SetRingtoneReceiver(Podcast17373 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if ("com.mivorio.dev529694.app550333.SetRingtoneService.ERROR".equals(action))
		{
		}
	}
}
