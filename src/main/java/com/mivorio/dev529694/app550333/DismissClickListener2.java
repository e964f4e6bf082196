/*
 * Clears the podcast's showingTrackInfo flag for a click on any dialog button; the which argument
 * is ignored.
 */
package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

final class DismissClickListener2 implements DialogInterface.OnClickListener {
	final Podcast17367 podcast;

	DismissClickListener2(Podcast17367 podcast) {
		this.podcast = podcast;
	}

	public void onClick(DialogInterface dialog, int which) {
		this.podcast.showingTrackInfo = false;
	}
}
