/*
 * Resets showingTrackInfo when the dialog is cancelled, matching Podcast17377_TrackInfoOkListener,
 * so both ways of closing it clear the flag.
 */
package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

/**
 * Cancel of Podcast17377's track info dialog.
 */
final class Podcast17377_TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Podcast17377 podcast;

    Podcast17377_TrackInfoCancelListener(Podcast17377 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
