package com.mivorio.dev529694.app550333;

/**
 * Follows one download: reports its progress as PROGRESS broadcasts, and tells the download to
 * stop once cancelled is set.
 */
class DownloadProgressListener {
	private final FileDownloader fileDownloader;
	private final String url;
	volatile boolean cancelled;

	DownloadProgressListener(FileDownloader fileDownloader, String url) {
		this.fileDownloader = fileDownloader;
		this.url = url;
	}

	void onProgress(long progressBytes, long totalBytes) {
		fileDownloader.broadcastProgress(url, progressBytes, totalBytes);
	}
}
