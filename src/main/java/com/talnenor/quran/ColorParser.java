/*
 * Wraps Color.parseColor, so a caller turns a color string such as "#RRGGBB" into an int.
 */
package com.talnenor.quran;

import android.graphics.Color;

final class ColorParser {
	private ColorParser() {
	}

	/** @throws IllegalArgumentException for a string that is not a color */
	static int parseColor(String color) {
		return Color.parseColor(color);
	}
}
