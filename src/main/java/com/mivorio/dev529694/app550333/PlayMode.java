package com.mivorio.dev529694.app550333;

/**
 * How a remote episode is played: streamed at once, or downloaded to the cache first.
 */
public enum PlayMode {
	STREAM, DOWNLOAD
}
