/*
 * Cancelling the track info dialog clears showingTrackInfo, the flag that the show paths set to
 * true just before showDialog(2).
 */
package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

/**
 * Cancel of Podcast17361's track info dialog.
 */
final class Podcast17361_TrackInfoCancelListener3 implements DialogInterface.OnCancelListener {
    final Podcast17361 podcast;

    Podcast17361_TrackInfoCancelListener3(Podcast17361 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
