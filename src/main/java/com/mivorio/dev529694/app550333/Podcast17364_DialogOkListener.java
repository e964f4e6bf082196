package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

/**
 * Clears the track info flag when the dialog is clicked
 */
final class Podcast17364_DialogOkListener implements DialogInterface.OnClickListener {
    final Podcast17364 podcast;

    Podcast17364_DialogOkListener(Podcast17364 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        podcast.showingTrackInfo = false;
    }
}
