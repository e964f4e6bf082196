/*
 * Clicking OK only clears the podcast's showingTrackInfo flag; the which argument is ignored.
 */
package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

/**
 * OK of Podcast17360's track info dialog.
 */
final class Podcast17360_StreamInfoOkListener implements DialogInterface.OnClickListener {
    final Podcast17360 podcast;

    Podcast17360_StreamInfoOkListener(Podcast17360 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        podcast.showingTrackInfo = false;
    }
}
