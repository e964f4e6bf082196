/*
 * Receives the ringtone service's result broadcasts for the activity, which registers it in
 * onStart and unregisters it in onStop; onReceive compares the action with the ringtone-set and
 * error actions.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17361$SetRingtoneReceiver extends BroadcastReceiver {

		final Podcast17361 activity;
		
		public Podcast17361$SetRingtoneReceiver(Podcast17361 activity) {
			super();
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!"com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.mivorio.dev529694.app550333.SetRingtoneService.ERROR".equals(action);
			}
		}
	}
