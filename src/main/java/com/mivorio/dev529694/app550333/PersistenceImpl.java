package com.mivorio.dev529694.app550333;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Weighs each activity by the history records of its package, newest counting most (each older
 * record by 0.95 less), and sorts the heaviest first.
 */
final class PersistenceImpl implements PersistHandler {
	private static final float WEIGHT_DECAY_COEFFICIENT = 0.95f;

	private final Map<String, ActivityEntry> packageNameToActivity = new HashMap<>();

	PersistenceImpl(ActivityChooserModel model) {
	}

	@Override
	public void update(List<ActivityEntry> activities, List<HistoricalRecord> historicalRecords) {
		packageNameToActivity.clear();
		for (ActivityEntry entry : activities) {
			entry.weight = 0.0f;
			packageNameToActivity.put(entry.resolveInfo.activityInfo.packageName, entry);
		}

		float nextRecordWeight = 1.0f;
		for (int i = historicalRecords.size() - 1; i >= 0; i--) {
			HistoricalRecord record = historicalRecords.get(i);
			ActivityEntry entry = packageNameToActivity.get(record.activity.getPackageName());
			if (entry != null) {
				entry.weight += record.weight * nextRecordWeight;
				nextRecordWeight *= WEIGHT_DECAY_COEFFICIENT;
			}
		}

		Collections.sort(activities);
	}
}
