/*
 * Null tests on any object, each one the negation of the other.
 */
package com.melnodex.lib.util;

/**
 * 
 * 对象Object的工具类
 * 
 */
public class ObjectUtils {

	public static boolean isNull(Object obj) {
		return obj == null;
	}

	public static boolean isNotNull(Object obj) {
		return obj != null;
	}
}
