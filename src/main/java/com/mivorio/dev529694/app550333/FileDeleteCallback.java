package com.mivorio.dev529694.app550333;

/**
 * Records a deleted download in the cache, as deleteItem does for a file already gone, and sends
 * DELETED; a file that could not be deleted gives ERROR.
 */
class FileDeleteCallback {
	private final AudioCacheService service;
	private final String uri;
	private final String path;

	FileDeleteCallback(AudioCacheService service, String uri, String path) {
		this.service = service;
		this.uri = uri;
		this.path = path;
	}

	void onDeleted(boolean deleted) {
		if (deleted) {
			service.setDownloaded(uri, false);
			service.setStatus(uri, CacheStatus.READY);
			service.broadcastDeleted(uri, path);
		} else {
			service.broadcastError();
		}
	}
}
