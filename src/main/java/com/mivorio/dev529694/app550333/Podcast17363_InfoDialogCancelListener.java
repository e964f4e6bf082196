/*
 * Cancelling the track info dialog clears showingTrackInfo, which PostTrackInfoRunnable sets
 * before it shows dialog 2.
 */
package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

/**
 * Cancel of Podcast17363's track info dialog.
 */
final class Podcast17363_InfoDialogCancelListener implements DialogInterface.OnCancelListener {
    final Podcast17363 podcast;

    Podcast17363_InfoDialogCancelListener(Podcast17363 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
