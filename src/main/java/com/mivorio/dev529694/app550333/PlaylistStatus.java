package com.mivorio.dev529694.app550333;

/**
 * Outcome of the last LOAD, EXPAND or SAVE of a podcast's playlist manager.
 */
public enum PlaylistStatus {
	UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
	EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
