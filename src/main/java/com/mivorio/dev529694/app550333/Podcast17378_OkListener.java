/*
 * Clears the podcast screen's track info flag when the user confirms the dialog, the same as the
 * cancel listener does.
 */
package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

/**
 * OK on Podcast17378's track info dialog.
 */
final class Podcast17378_OkListener implements DialogInterface.OnClickListener {
    final Podcast17378 podcast;

    Podcast17378_OkListener(Podcast17378 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        podcast.showingTrackInfo = false;
    }
}
