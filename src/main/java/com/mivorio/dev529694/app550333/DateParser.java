package com.mivorio.dev529694.app550333;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the dates of podcast feeds: RFC 822 as in RSS (with or without the weekday and the
 * seconds, zone names or offsets), ISO 8601, or a bare year.
 */
public final class DateParser {
	private static final String[] PATTERNS = {
		"EEE, d MMM yyyy HH:mm:ss z", "d MMM yyyy HH:mm:ss z", "EEE, d MMM yyyy HH:mm z", "d MMM yyyy HH:mm z",
		"yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", "yyyy"
	};

	private DateParser() {
	}

	/** Null when no pattern reads the whole text. */
	public static Date parse(String text) {
		if (text == null) {
			return null;
		}
		String trimmed = text.trim();
		for (String pattern : PATTERNS) {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			format.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date date = format.parse(trimmed, position);
			if (date != null && position.getIndex() == trimmed.length()) {
				return date;
			}
		}
		return null;
	}
}
