/*
 * Repeat setting for playback: off, one track, or all tracks.
 */
package com.mivorio.dev529694.app550333;

public enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
