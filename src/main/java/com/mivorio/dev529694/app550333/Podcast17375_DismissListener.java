/*
 * Clears Podcast17375's showingTrackInfo flag when the track info dialog is cancelled, the same
 * effect as its OK button.
 */
package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

/**
 * Cancel of Podcast17375's track info dialog.
 */
final class Podcast17375_DismissListener implements DialogInterface.OnCancelListener {
	final Podcast17375 podcast;

	Podcast17375_DismissListener(Podcast17375 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		podcast.showingTrackInfo = false;
	}
}
