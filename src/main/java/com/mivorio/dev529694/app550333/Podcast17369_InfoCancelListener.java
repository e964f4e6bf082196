package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

/**
 * Clears the track info flag when the dialog is cancelled
 */
final class Podcast17369_InfoCancelListener implements DialogInterface.OnCancelListener {
    final Podcast17369 podcast;

    Podcast17369_InfoCancelListener(Podcast17369 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
