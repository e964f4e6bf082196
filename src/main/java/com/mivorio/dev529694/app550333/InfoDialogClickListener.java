package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

/**
 * Clears the track info flag when the dialog is clicked
 */
final class InfoDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * Parent activity
     */
    final Podcast17353 podcast;

    /**
     * Constructor
     */
    InfoDialogClickListener(Podcast17353 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button clears the flag; which one was pressed is not checked.
        podcast.showingTrackInfo = false;
    }
}
