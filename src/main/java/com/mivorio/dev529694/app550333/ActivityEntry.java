package com.mivorio.dev529694.app550333;

import android.content.pm.ResolveInfo;

/**
 * One activity of an ActivityChooserModel with its weight from the share history; sorts heaviest
 * first.
 */
final class ActivityEntry implements Comparable<ActivityEntry> {
	final ResolveInfo resolveInfo;
	float weight;

	ActivityEntry(ActivityChooserModel model, ResolveInfo resolveInfo) {
		this.resolveInfo = resolveInfo;
	}

	@Override
	public int compareTo(ActivityEntry another) {
		return Float.compare(another.weight, weight);
	}
}
