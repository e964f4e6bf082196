package com.mivorio.dev529694.app550333;

import android.graphics.Color;

/**
 * Colors written as text, e.g. "#bebebe".
 */
public final class ColorParser {
	private ColorParser() {
	}

	/** @throws IllegalArgumentException for a text that is no color */
	public static int parseColor(String color) {
		return Color.parseColor(color);
	}
}
