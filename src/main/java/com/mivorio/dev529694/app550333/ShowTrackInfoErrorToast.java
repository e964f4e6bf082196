/*
 * Removes dialog 3 on the Podcast17359 screen and shows a long toast saying the track info could
 * not be obtained.
 */
package com.mivorio.dev529694.app550333;

import android.widget.Toast;

final class ShowTrackInfoErrorToast implements Runnable {
    final Podcast17359 podcast;

    ShowTrackInfoErrorToast(Podcast17359 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
