package com.mivorio.dev529694.app550333;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes files off the main thread and hands the outcome to its callback.
 */
class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
	private final FileDeleteCallback callback;

	FileDeleteTask(FileDeleteCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		boolean deleted = true;
		for (String path : paths) {
			deleted &= new File(path).delete();
		}
		return deleted;
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		callback.onDeleted(deleted);
	}
}
