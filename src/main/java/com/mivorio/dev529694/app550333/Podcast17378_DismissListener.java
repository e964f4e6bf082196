/*
 * Clears the podcast screen's flag that marks the track info dialog as shown, so the screen knows
 * the dialog has gone away.
 */
package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

/**
 * Cancel of Podcast17378's track info dialog.
 */
final class Podcast17378_DismissListener implements DialogInterface.OnCancelListener {
    final Podcast17378 podcast;

    Podcast17378_DismissListener(Podcast17378 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
