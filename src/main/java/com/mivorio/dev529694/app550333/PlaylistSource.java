package com.mivorio.dev529694.app550333;

/**
 * Where a playlist comes from.
 */
public enum PlaylistSource {
	MANUAL
}
