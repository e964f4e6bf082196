/*
 * When a dialog is cancelled, clears the Podcast17360 showingTrackInfo flag, which the info
 * callbacks set before showing dialog 2.
 */
package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

final class PlaylistDismissCancelListener implements DialogInterface.OnCancelListener {
    final Podcast17360 podcast;

    PlaylistDismissCancelListener(Podcast17360 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        podcast.showingTrackInfo = false;
    }
}
