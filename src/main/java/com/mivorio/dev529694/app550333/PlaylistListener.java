package com.mivorio.dev529694.app550333;

/**
 * The download cache's entries, keyed by a track's uri: where each file is, its cache status,
 * whether it is downloaded, and the saved playback position (progress, in ms).
 */
public interface PlaylistListener {
	CacheItem getItem(String uri);

	/** The folder downloads are saved in. */
	String getCacheDirPath();

	String createPath(String fileNameFromUri);

	String getFileName(String uri);

	String getPath(String uri);

	CacheStatus getStatus(String uri);

	int getProgress(String uri);

	boolean isDownloaded(String uri);

	boolean hasItem(String uri);

	void setListener(CacheListener listener);

	/** Sets the status together with the playback position. */
	void setStatusAt(String uri, int position, CacheStatus status);

	void setStatus(String uri, CacheStatus status);

	void setPath(String uri, String path);

	void setDownloaded(String uri, boolean downloaded);

	void setProgress(String uri, int progress);
}
