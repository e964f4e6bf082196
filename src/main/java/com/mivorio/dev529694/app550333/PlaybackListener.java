package com.mivorio.dev529694.app550333;

/**
 * Receives a live stream's SHOUTcast status from MetadataFetchTask. The error codes -1 (the
 * answer is no status page) and -3 (the server has no status page) mean the stream need not be
 * asked again; -2 is a failed connection.
 */
interface PlaybackListener {
	void onStreamMetadata(StreamMetadata metadata);

	void onError(String uri, int errorCode);
}
