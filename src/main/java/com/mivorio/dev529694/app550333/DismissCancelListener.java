/*
 * When a dialog is cancelled, clears the showingTrackInfo flag that the metadata callbacks set
 * before showing dialog 2.
 */
package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
    final Podcast17359 podcast;

    DismissCancelListener(Podcast17359 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        podcast.showingTrackInfo = false;
    }
}
