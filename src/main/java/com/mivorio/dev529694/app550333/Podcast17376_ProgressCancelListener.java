/*
 * When a track info task is set, it is cancelled with cancel(true), the task and item fields are
 * cleared and dialog 3 is removed. With no task set, cancelling does nothing.
 */
package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

/**
 * Cancel of Podcast17376's "getting track info" dialog: stops the running lookup.
 */
final class Podcast17376_ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Podcast17376 podcast;

    Podcast17376_ProgressCancelListener(Podcast17376 podcast) {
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
