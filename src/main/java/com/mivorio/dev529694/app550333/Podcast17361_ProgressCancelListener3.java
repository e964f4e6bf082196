/*
 * Cancelling dialog 3 stops the running track info task with interruption, drops the task and its
 * item, and removes the dialog.
 */
package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

/**
 * Cancel of Podcast17361's "getting track info" dialog: cancels the running info task.
 */
final class Podcast17361_ProgressCancelListener3 implements DialogInterface.OnCancelListener {
    final Podcast17361 podcast;

    Podcast17361_ProgressCancelListener3(Podcast17361 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // A cancel with no task leaves the fields untouched and does not remove the dialog.
        if (podcast.trackInfoTask != null) {
            podcast.trackInfoTask.cancel(true);
            podcast.trackInfoTask = null;
            podcast.trackInfoItem = null;
            podcast.removeDialog(3);
        }
    }
}
