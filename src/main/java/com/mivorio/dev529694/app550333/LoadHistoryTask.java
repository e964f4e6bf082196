/*
 * Parses historical-record elements in file order into a list, then merges that list with the
 * records in memory under the model's instance lock. The in-memory list is replaced, and the model
 * is marked writable, only when the file brought records it did not hold; then pruning and
 * persisting are posted to the model's handler.
 */
package com.mivorio.dev529694.app550333;

import android.content.ComponentName;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the model's history file (written by SaveHistoryTask) and merges it in front of the records
 * in memory; then, on the model's handler, trims and re-sorts. A missing file is an empty history.
 */
final class LoadHistoryTask implements Runnable {
	private final ActivityChooserModel model;

	LoadHistoryTask(ActivityChooserModel model) {
		this.model = model;
	}

	@Override
	public void run() {
		FileInputStream in;
		try {
			in = model.mContext.openFileInput(model.mHistoryFileName);
		} catch (FileNotFoundException e) {
			// The stream is assigned only when the open succeeds, so the finally block below
			// always has one to close.
			return;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			int type = parser.next();
			// Skips to the first start tag; if the document ends first, getName gives null and the
			// root check fails.
			while (type != XmlPullParser.END_DOCUMENT && type != XmlPullParser.START_TAG) {
				type = parser.next();
			}
			if (!"historical-records".equals(parser.getName())) {
				throw new XmlPullParserException("Share records file does not start with historical-records tag.");
			}

			List<HistoricalRecord> readRecords = new ArrayList<>();
			while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (type != XmlPullParser.START_TAG) {
					continue;
				}
				if (!"historical-record".equals(parser.getName())) {
					throw new XmlPullParserException("Share records file not well-formed.");
				}
				ComponentName activity = ComponentName.unflattenFromString(XmlParsing.getAttributeValue(parser, "activity"));
				long time = Long.parseLong(XmlParsing.getAttributeValue(parser, "time"));
				float weight = Float.parseFloat(XmlParsing.getAttributeValue(parser, "weight"));
				readRecords.add(new HistoricalRecord(activity, time, weight));
			}

			synchronized (model.mInstanceLock) {
				// The file's records go in first, then the in-memory ones, and equal records keep
				// the first position only. For example, a file with A, B and memory with B, C give
				// A, B, C.
				Set<HistoricalRecord> uniqueRecords = new LinkedHashSet<>(readRecords);
				uniqueRecords.addAll(model.mHistoricalRecords);
				// With a file of A, B and memory of A, B the set has 2 entries, as does the list,
				// so nothing is replaced or written.
				if (uniqueRecords.size() == model.mHistoricalRecords.size()) {
					return;
				}
				model.mHistoricalRecords.clear();
				model.mHistoricalRecords.addAll(uniqueRecords);
				model.mCanWrite = true;
				model.mHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (model.mInstanceLock) {
							// Only pruning needs the lock; persisting is left outside it.
							model.pruneHistoricalRecords();
						}
						model.persistHistory();
					}
				});
			}
		} catch (XmlPullParserException | IOException e) {
			Log.e(ActivityChooserModel.TAG, "Error reading historical record file: " + model.mHistoryFileName, e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
