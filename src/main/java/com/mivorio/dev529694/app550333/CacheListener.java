package com.mivorio.dev529694.app550333;

/**
 * Told when an entry of the audio cache changes its status.
 */
public interface CacheListener {
	void onStatusChanged(String uri, CacheStatus status);
}
