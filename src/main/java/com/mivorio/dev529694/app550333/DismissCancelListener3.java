/*
 * Clears the podcast's showingTrackInfo flag whenever the dialog it listens to is cancelled, with
 * no other checks.
 */
package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

final class DismissCancelListener3 implements DialogInterface.OnCancelListener {
	final Podcast17367 podcast;

	DismissCancelListener3(Podcast17367 podcast) {
		this.podcast = podcast;
	}

	public void onCancel(DialogInterface dialog) {
		this.podcast.showingTrackInfo = false;
	}
}
