package com.mivorio.dev529694.app550333;

import android.content.Context;
import android.text.format.Formatter;

/**
 * Texts for playback times ("m:ss", or "h:mm:ss" from one hour) and download sizes.
 */
public final class TimeFormatter {
	private TimeFormatter() {
	}

	/** A negative time reads as "0:00". */
	public static String formatMillis(int millis) {
		long seconds = Math.max(0, millis) / 1000L;
		long hours = seconds / 3600;
		long minutes = seconds / 60 % 60;
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, seconds % 60);
		}
		return String.format("%d:%02d", minutes, seconds % 60);
	}

	public static String formatSeconds(int seconds) {
		return formatMillis((int) Math.min(Integer.MAX_VALUE, seconds * 1000L));
	}

	/** The template takes the size so far and the total size. */
	public static String formatDownloadProgress(Context context, long bytes, long totalBytes, String template) {
		return String.format(template, Formatter.formatFileSize(context, bytes), Formatter.formatFileSize(context, totalBytes));
	}

	public static String formatDownloadProgress(Context context, long bytes, String template) {
		return String.format(template, Formatter.formatFileSize(context, bytes));
	}

	/** The scale of the download progress bars. */
	public static int toKilobytes(long bytes) {
		return (int) Math.min(Integer.MAX_VALUE, bytes / 1024);
	}
}
