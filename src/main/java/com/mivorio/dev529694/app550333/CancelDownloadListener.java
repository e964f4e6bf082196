/*
 * When the progress dialog is cancelled, this stops any running task, forgets the item it was
 * fetching and removes dialog 3; with no task running, nothing happens.
 */
package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

final class CancelDownloadListener implements DialogInterface.OnCancelListener {
    final Podcast17359 podcast;

    CancelDownloadListener(Podcast17359 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (podcast.currentTask != null) {
            podcast.currentTask.cancel(true);
            podcast.currentTask = null;
            podcast.pendingTrackInfoItem = null;
            podcast.removeDialog(3);
        }
    }
}
