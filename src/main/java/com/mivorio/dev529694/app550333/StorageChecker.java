package com.mivorio.dev529694.app550333;

import android.os.Environment;

public final class StorageChecker {
	private StorageChecker() {
	}

	/** External storage is mounted and writable. */
	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
