/*
 * Accepts the ringtone service's success and error broadcasts for the podcast activity; neither
 * branch takes any action, so these broadcasts have no visible effect on the screen.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17353$SetRingtoneReceiver extends BroadcastReceiver
{
	final Podcast17353 podcast;
	
	public Podcast17353$SetRingtoneReceiver(Podcast17353 podcast)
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
