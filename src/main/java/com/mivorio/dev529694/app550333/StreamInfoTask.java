/*
 * Reads artist, album and year tags from an audio URL on a background thread with
 * MediaMetadataRetriever. On the main thread, onPostExecute hands the result to the callback; the
 * result is null when the source could not be set.
 */
package com.mivorio.dev529694.app550333;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of an audio file from its URL.
 */
class StreamInfoTask extends TrackInfoTask<String, MetadataInfo> {
	private final MetadataCallback callback;

	StreamInfoTask(MetadataCallback callback) {
		this.callback = callback;
	}

	@Override
	protected MetadataInfo doInBackground(String... uris) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// Only the first URI is read, and it is opened with an empty request header map.
			retriever.setDataSource(uris[0], new HashMap<String, String>());
			return tags(retriever);
		} catch (RuntimeException e) {
			return null;
		} finally {
			// The retriever is released on every path, including the early return.
			release(retriever);
		}
	}

	/**
	 * Builds the tag set from the retriever's artist, album and year keys, each as extractMetadata
	 * returns it.
	 */
	static MetadataInfo tags(MediaMetadataRetriever retriever) {
		return new MetadataInfo(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST), retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
				retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
	}

	static void release(MediaMetadataRetriever retriever) {
		// release is declared to throw IOException on newer platform versions; the error is
		// ignored, since the tags are already read.
		try {
			retriever.release();
		} catch (IOException e) {
		}
	}

	@Override
	protected void onPostExecute(MetadataInfo info) {
		// Runs on the main thread, so the callback may touch views.
		callback.onMetadataReady(info);
	}
}
