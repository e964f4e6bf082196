package com.mivorio.dev529694.app550333;

/**
 * Sends every status change of the service's cache as a STATUS_CHANGE broadcast.
 */
class ServiceListener implements CacheListener {
	private final AudioCacheService service;

	ServiceListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChanged(String uri, CacheStatus status) {
		service.broadcastStatusChange(uri, status);
	}
}
