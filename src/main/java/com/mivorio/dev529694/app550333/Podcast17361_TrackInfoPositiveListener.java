/*
 * Pressing OK in the track info dialog only clears showingTrackInfo, which the show paths set to
 * true before showDialog(2).
 */
package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

/**
 * OK of Podcast17361's track info dialog.
 */
final class Podcast17361_TrackInfoPositiveListener implements DialogInterface.OnClickListener {
    final Podcast17361 podcast;

    Podcast17361_TrackInfoPositiveListener(Podcast17361 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        podcast.showingTrackInfo = false;
    }
}
