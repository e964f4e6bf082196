/*
 * Click handler for the play button: it starts the episode screen's playback in the mode stored on
 * that screen, then sends a "Play" tracking event.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Starts playback of the episode in the chosen play mode
 */
final class Podcast17364_PlayClickListener6 implements View.OnClickListener {
    final Podcast17364_Episode episode;

    Podcast17364_PlayClickListener6(Podcast17364_Episode episode, byte unused) {
        this.episode = episode;
    }

    public void onClick(View v) {
        // playbackMode is read on each click, so a changed mode applies from the next tap.
        this.episode.startPlayback(this.episode.playbackMode);
        Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17364");
    }
}
