/*
 * When the progress dialog is cancelled and a track info task is set, cancels that task with
 * interruption, clears the task and item fields and removes dialog 3. With no task set, it does
 * nothing.
 */
package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

/**
 * Cancels the track info load task when its progress dialog is cancelled
 */
final class Podcast17369_ProgressCancelListener5 implements DialogInterface.OnCancelListener {
    final Podcast17369 podcast;

    Podcast17369_ProgressCancelListener5(Podcast17369 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (podcast.trackInfoTask != null) {
            podcast.trackInfoTask.cancel(true);
            podcast.trackInfoTask = null;
            podcast.trackInfoItem = null;
            podcast.removeDialog(3);
        }
    }
}
