/*
 * Clears the podcast's showingTrackInfo flag on a dialog button click; the button index is
 * ignored, so every button acts alike.
 */
package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final Podcast17359 podcast;

    DismissClickListener(Podcast17359 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        podcast.showingTrackInfo = false;
    }
}
