package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts.
 */
public class Podcast17359$SetRingtoneReceiver extends BroadcastReceiver
{
	final Podcast17359 podcast;
	
	public Podcast17359$SetRingtoneReceiver(Podcast17359 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev529694.app550333.SetRingtoneService.ERROR".equals(action)) { 
		}
	}
}
