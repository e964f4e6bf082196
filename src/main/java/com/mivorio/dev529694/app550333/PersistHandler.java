package com.mivorio.dev529694.app550333;

import java.util.List;

/**
 * Orders the activities of an ActivityChooserModel by its share history.
 */
interface PersistHandler {
	void update(List<ActivityEntry> activities, List<HistoricalRecord> historicalRecords);
}
