package com.mivorio.dev529694.app550333;

/**
 * Sends the status changes of a freshly loaded cache as STATUS_CHANGE broadcasts.
 */
class LoaderListener implements CacheListener {
	private final AudioCacheService$AudioCacheLoaderReceiver receiver;

	LoaderListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onStatusChanged(String uri, CacheStatus status) {
		receiver.service.broadcastStatusChange(uri, status);
	}
}
