/*
 * Cancelling the lookup dialog calls cancel(true) on Podcast17378.trackInfoLoader, clears the
 * loader and infoItem, then removes dialog 3.
 */
package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

/**
 * Cancel of Podcast17378's "getting track info" dialog: stops the running lookup.
 */
final class Podcast17378_CancelListener implements DialogInterface.OnCancelListener {
    final Podcast17378 podcast;

    Podcast17378_CancelListener(Podcast17378 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Without a running loader nothing happens, and that includes the dialog removal.
        if (podcast.trackInfoLoader != null) {
            podcast.trackInfoLoader.cancel(true);
            podcast.trackInfoLoader = null;
            podcast.infoItem = null;
            podcast.removeDialog(3);
        }
    }
}
