/*
 * Listens for the ringtone service's result broadcasts for the podcast list activity, telling the
 * success action from the error action. The activity registers it in onStart and unregisters it in
 * onStop.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17378$SetRingtoneReceiver extends BroadcastReceiver {
	final Podcast17378 podcast;
	
	public Podcast17378$SetRingtoneReceiver(Podcast17378 activity) {
		super();
		podcast = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev529694.app550333.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
