package com.mivorio.dev529694.app550333;

/**
 * One entry of the audio cache.
 */
public class CacheItem {
	private static final CacheItem EMPTY = new CacheItem();

	CacheStatus status = CacheStatus.NONE;
	String path = "";
	int progress;
	boolean downloaded;

	/** The entry of an unknown uri. */
	public static CacheItem empty() {
		return EMPTY;
	}

	public CacheStatus getStatus() {
		return status;
	}

	/** Marked downloaded. */
	public boolean isCached() {
		return downloaded;
	}
}
