package com.mivorio.dev529694.app550333;

import android.content.Context;

/**
 * Status of an episode in the audio cache, as shown on its row and episode screen.
 */
public enum CacheStatus {
	NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, PLAYING, PAUSED, STOPPED, STREAMING, CANCELLED, ERROR;

	public String getLabel(Context context) {
		return context.getResources().getStringArray(R.array.cache_status_labels)[ordinal()];
	}
}
