/*
 * Receives the ringtone service's success and error broadcasts for the list activity; it matches
 * both actions but takes no action on either, so nothing here shows the outcome of a ringtone
 * request.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17377$SetRingtoneReceiver extends BroadcastReceiver {
	final Podcast17377 activity;

	public Podcast17377$SetRingtoneReceiver(Podcast17377 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev529694.app550333.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
