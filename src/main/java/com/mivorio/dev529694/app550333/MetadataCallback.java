package com.mivorio.dev529694.app550333;

/**
 * Receives the tags of an audio file, or null when they could not be read.
 */
interface MetadataCallback {
	void onMetadataReady(MetadataInfo info);
}
