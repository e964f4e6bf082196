/*
 * Writes the chooser model's history to its file in app-private storage. The records are first
 * copied under the model's lock, and the copy is serialized as a historical-records element with
 * one historical-record per entry. Each entry carries the flattened activity name, the time and
 * the weight as attributes. An IOException is only logged.
 */
package com.mivorio.dev529694.app550333;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a copy of the model's history records to its history file in app storage, the format
 * LoadHistoryTask reads.
 */
final class SaveHistoryTask implements Runnable {
	private final ActivityChooserModel model;

	SaveHistoryTask(ActivityChooserModel model) {
		this.model = model;
	}

	@Override
	public void run() {
		List<HistoricalRecord> records;
		// The list is copied under the lock so that the slow file write does not hold it, and
		// other threads can change the records in the meantime.
		synchronized (model.mInstanceLock) {
			records = new ArrayList<>(model.mHistoricalRecords);
		}
		try {
			// MODE_PRIVATE replaces the whole file on each save.
			FileOutputStream out = model.mContext.openFileOutput(model.mHistoryFileName, Context.MODE_PRIVATE);
			try {
				XmlSerializer serializer = Xml.newSerializer();
				serializer.setOutput(out, null);
				serializer.startDocument("UTF-8", true);
				serializer.startTag(null, "historical-records");
				for (HistoricalRecord record : records) {
					serializer.startTag(null, "historical-record");
					// The component is written in its flattened string form, and time and weight
					// are written as decimal strings.
					serializer.attribute(null, "activity", record.activity.flattenToString());
					serializer.attribute(null, "time", String.valueOf(record.time));
					serializer.attribute(null, "weight", String.valueOf(record.weight));
					serializer.endTag(null, "historical-record");
				}
				serializer.endTag(null, "historical-records");
				serializer.endDocument();
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e(ActivityChooserModel.TAG, "Error writing historical record file: " + model.mHistoryFileName, e);
		}
	}
}
