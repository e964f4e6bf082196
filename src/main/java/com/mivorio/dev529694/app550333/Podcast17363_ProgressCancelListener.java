/*
 * Reacts to cancelling the track info progress dialog by stopping the pending info task and
 * clearing the state tied to it.
 */
package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

/**
 * Cancel of Podcast17363's "getting track info" dialog: cancels the running info task.
 */
final class Podcast17363_ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Podcast17363 podcast;

    Podcast17363_ProgressCancelListener(Podcast17363 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Without a running task nothing is reset, so a second cancel does nothing and dialog 3 is
        // not removed here.
        if (podcast.trackInfoTask != null) {
            podcast.trackInfoTask.cancel(true);
            podcast.trackInfoTask = null;
            podcast.trackInfoItem = null;
            podcast.removeDialog(3);
        }
    }
}
