/*
 * Clears showingTrackInfo when the dialog is cancelled rather than closed with a button.
 */
package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

final class DismissCancelListener2 implements DialogInterface.OnCancelListener {
	final Podcast17368 podcast;
	
	DismissCancelListener2(Podcast17368 podcast) {
		this.podcast = podcast;
	}

	public final void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
	}

}
