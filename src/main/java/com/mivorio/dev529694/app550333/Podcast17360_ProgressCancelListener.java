/*
 * Handles a cancel of the progress dialog by stopping the info task, forgetting the pending item
 * and removing dialog 3.
 */
package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

/**
 * Cancel of Podcast17360's "getting track info" dialog: cancels the running info task.
 */
final class Podcast17360_ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Podcast17360 podcast;

    Podcast17360_ProgressCancelListener(Podcast17360 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Does nothing when no task is stored, so a repeated cancel makes no further changes.
        if (podcast.infoTask != null) {
            podcast.infoTask.cancel(true);
            podcast.infoTask = null;
            podcast.pendingItem = null;
            podcast.removeDialog(3);
        }
    }
}
