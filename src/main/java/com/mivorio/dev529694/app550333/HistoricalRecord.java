package com.mivorio.dev529694.app550333;

import android.content.ComponentName;

/**
 * One past choice of the share widget: the activity, when, and how much it counts.
 */
final class HistoricalRecord {
	final ComponentName activity;
	final long time;
	final float weight;

	HistoricalRecord(ComponentName activity, long time, float weight) {
		this.activity = activity;
		this.time = time;
		this.weight = weight;
	}

	/** Equal records are merged when the history file is read back. */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof HistoricalRecord)) {
			return false;
		}
		HistoricalRecord other = (HistoricalRecord) o;
		return activity.equals(other.activity) && time == other.time && weight == other.weight;
	}

	@Override
	public int hashCode() {
		return (activity.hashCode() * 31 + (int) (time ^ (time >>> 32))) * 31 + Float.floatToIntBits(weight);
	}
}
