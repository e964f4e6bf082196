package com.mivorio.dev529694.app550333;

/**
 * Why the playlist moves on: the user asked for the next track, or the current one ended.
 */
public enum AdvanceMode {
	MANUAL, AUTOMATIC
}
