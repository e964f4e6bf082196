package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

/**
 * Clears the track info flag when the dialog is clicked
 */
final class Podcast17369_OkListener implements DialogInterface.OnClickListener {
    final Podcast17369 podcast;

    Podcast17369_OkListener(Podcast17369 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        podcast.showingTrackInfo = false;
    }
}
