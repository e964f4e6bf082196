/*
 * Clears showingTrackInfo when OK is pressed; Podcast17376_TrackInfoCancelListener resets the same
 * flag on cancel.
 */
package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

/**
 * OK on Podcast17376's track info dialog.
 */
final class Podcast17376_TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Podcast17376 podcast;

    Podcast17376_TrackInfoOkListener(Podcast17376 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        podcast.showingTrackInfo = false;
    }
}
