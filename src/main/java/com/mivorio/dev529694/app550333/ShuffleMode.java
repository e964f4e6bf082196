/*
 * Order of playback: in sequence or shuffled.
 */
package com.mivorio.dev529694.app550333;

public enum ShuffleMode {
	SEQUENTIAL, SHUFFLE
}
