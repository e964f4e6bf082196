/*
 * Cancelling the loading dialog interrupts and forgets the running track info load and removes
 * managed dialog 3; with no load task nothing is cleared.
 */
package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

/**
 * Cancels info load task on cancel
 */
final class LoadingDialogCancelListener implements DialogInterface.OnCancelListener {

    /**
     * Parent activity
     */
    final Podcast17353 podcast;

    /**
     * Constructor
     */
    LoadingDialogCancelListener(Podcast17353 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (podcast.trackInfoLoadTask != null) {
            podcast.trackInfoLoadTask.cancel(true);
            podcast.trackInfoLoadTask = null;
            podcast.pendingTrackInfoItem = null;
            podcast.removeDialog(3);
        }
    }
}
