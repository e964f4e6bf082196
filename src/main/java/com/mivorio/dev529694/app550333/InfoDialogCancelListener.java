package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

/**
 * Clears the track info flag when the dialog is cancelled
 */
final class InfoDialogCancelListener implements DialogInterface.OnCancelListener {

    /**
     * Parent activity
     */
    final Podcast17353 podcast;

    /**
     * Constructor
     */
    InfoDialogCancelListener(Podcast17353 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling and clicking both clear the flag, so either way of closing ends the track
        // info state.
        podcast.showingTrackInfo = false;
    }
}
