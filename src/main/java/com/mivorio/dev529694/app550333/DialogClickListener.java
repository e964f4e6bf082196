/*
 * Clears showingTrackInfo when any button of the dialog is clicked, whatever the value of which.
 */
package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
	final Podcast17368 podcast;
	
	DialogClickListener(Podcast17368 podcast) {
		this.podcast = podcast;
	}

	public final void onClick(DialogInterface dialog, int which) {
        podcast.showingTrackInfo = false;
	}

}
