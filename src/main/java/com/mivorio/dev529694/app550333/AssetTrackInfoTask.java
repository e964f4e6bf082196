/*
 * Reads the tags of an asset audio file from its descriptor and hands the resulting MetadataInfo
 * to the callback. The callback receives null when the retriever cannot read the file.
 */
package com.mivorio.dev529694.app550333;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

/**
 * Reads the tags of an audio file in the assets.
 */
class AssetTrackInfoTask extends TrackInfoTask<AssetFileDescriptor, MetadataInfo> {
	private final MetadataCallback callback;

	AssetTrackInfoTask(MetadataCallback callback) {
		this.callback = callback;
	}

	@Override
	protected MetadataInfo doInBackground(AssetFileDescriptor... files) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// Only the first descriptor is read. The offset and length select the file's own byte
			// range inside the package's asset data.
			retriever.setDataSource(files[0].getFileDescriptor(), files[0].getStartOffset(), files[0].getLength());
			return StreamInfoTask.tags(retriever);
		} catch (RuntimeException e) {
			return null;
		} finally {
			// The retriever is released on every path, including after a failure.
			StreamInfoTask.release(retriever);
		}
	}

	@Override
	protected void onPostExecute(MetadataInfo info) {
		callback.onMetadataReady(info);
	}
}
