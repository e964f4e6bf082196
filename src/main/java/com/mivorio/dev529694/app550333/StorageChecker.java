package com.mivorio.dev529694.app550333;

import android.os.Environment;

public final class StorageChecker {
	private StorageChecker() {
	}

	/** External storage is mounted and writable. */
	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** External storage can at least be read. */
	public static boolean isStorageMounted() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}
}
