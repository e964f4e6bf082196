package com.mivorio.dev529694.app550333;

import java.util.Locale;

/**
 * The kind of a track, named in the PodcastNNNNN_track_types arrays: an RSS feed that is expanded
 * into its items, a remote audio file, a live stream, a file in the assets, or a local file.
 */
public enum TrackType {
	RSS, AUDIO, STREAM, ASSET, FILE;

	static TrackType fromName(String name) {
		return valueOf(name.trim().toUpperCase(Locale.US));
	}

	public boolean isLiveStream() {
		return this == STREAM;
	}
}
