package com.zalvodor.element;

/**
 * Reads a colour given as hexadecimal RRGGBB, with or without a leading '#'; -1 when it is none.
 */
public class ColorParser {
	public static int parse(String s) {
		if (s == null) {
			return -1;
		}
		s = s.trim();
		if (s.startsWith("#")) {
			s = s.substring(1);
		}
		try {
			// e.g. "#FF8000" gives 0xFF8000; the mask keeps only the low 24 bits, so "1FF8000"
			// gives it too.
			return Integer.parseInt(s, 16) & 0xFFFFFF;
		} catch (Exception e) {
			return -1;
		}
	}
}
