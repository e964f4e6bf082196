/*
 * Clears showingTrackInfo on click, the same reset that Podcast17377_TrackInfoCancelListener makes
 * on cancel.
 */
package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

/**
 * OK on Podcast17377's track info dialog.
 */
final class Podcast17377_TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Podcast17377 podcast;

    Podcast17377_TrackInfoOkListener(Podcast17377 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The which value is ignored, so any button given this listener resets the flag.
        podcast.showingTrackInfo = false;
    }
}
