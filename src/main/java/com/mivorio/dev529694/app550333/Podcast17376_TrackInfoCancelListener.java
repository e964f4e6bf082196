/*
 * Clears showingTrackInfo when the track info dialog is cancelled, so the flag follows the closed
 * dialog.
 */
package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

/**
 * Cancel of Podcast17376's track info dialog.
 */
final class Podcast17376_TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Podcast17376 podcast;

    Podcast17376_TrackInfoCancelListener(Podcast17376 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
