/*
 * Pressing OK in the track info dialog clears showingTrackInfo, the same effect as cancelling it
 * through InfoDialogCancelListener.
 */
package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

/**
 * OK of Podcast17363's track info dialog.
 */
final class Podcast17363_InfoDialogOkListener implements DialogInterface.OnClickListener {
    final Podcast17363 podcast;

    Podcast17363_InfoDialogOkListener(Podcast17363 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        podcast.showingTrackInfo = false;
    }
}
