/*
 * Three string emptiness tests that differ in what counts as empty.
 */
package com.melnodex.lib.util;

public class StringUtils {
	/**
	 * Whitespace-only input counts as blank, so "  " gives true.
	 */
	public static boolean isBlank(String str) {

		if (str == null || str.trim().length() == 0) {
			return true;
		}

		return false;
	}

	/**
	 * Also treats the literal text null in lower or upper case as empty, but not Null or text
	 * padded with spaces.
	 */
	public static boolean isNullOrEmpty(String value) {

		if (value == null || value.length() == 0
				|| "null".equals(value) || "NULL".equals(value)
				|| value.length() < 1) {

			return true;
		}

		return false;
	}

	public static boolean isValidString(String value) {

		if (value == null) {
			return false;
		}

		if (value.equals("")) {
			return false;
		}

		if (value.length() < 1) {
			return false;
		}

		if (value.equals("null")) {
			return false;
		}
		if (value.equals("Null")) {
			return false;
		}
		if (value.equals("NULL")) {
			return false;
		}
		return true;
	}

}
