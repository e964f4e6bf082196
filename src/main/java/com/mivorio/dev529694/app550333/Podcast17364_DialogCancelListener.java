package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

/**
 * Clears the track info flag when the dialog is cancelled
 */
final class Podcast17364_DialogCancelListener implements DialogInterface.OnCancelListener {
    final Podcast17364 podcast;

    Podcast17364_DialogCancelListener(Podcast17364 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
