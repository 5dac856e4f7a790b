/*
 * String helpers built around isEmptyOrZero, which counts null, "", whitespace-only, "null" and
 * "NULL" as empty, and zero-valued numbers too when asked. The other helpers use isEmpty to
 * substitute defaults or to format amounts.
 */
package cn.com.elmelor.kdy.utils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.text.DecimalFormat;

public class StrUtil {

	/**
	 * 给数字创建前位补零的方法，最多创建3位
	 */
	public static String padZero(int num) {

		// Pads to three digits: 7 becomes "007", 42 becomes "042", 123 stays "123", and 1234 stays
		// "1234".
		return (num < 10 ? "00" : (num < 100 ? "0" : "")) + num;
	}

	public static boolean isEmpty(String str) {
		return isEmptyOrZero(str, false);
	}

	public static boolean isEmptyOrZero(String str, boolean allowZero) {
		if (str == null || str.length() == 0 || "null".equals(str)) {
			return true;
		} else if ("NULL".equals(str)) {
			return true;
		} else {
			if ("".equals(str.trim())) {
				return true;
			}
		}
		if (allowZero) {
			try {
				// With allowZero set, "0", "0.00" and "-0" all parse to zero and count as empty. A
				// non-numeric string such as "abc" is logged and counts as not empty.
				double value = Double.parseDouble(str);
				if (value == 0) {
					return true;
				}
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);//捕获异常
			}
		}
		return false;
	}

	public static String emptyIfNull(String str) {
		return isEmpty(str) ? "" : str;
	}

	public static String nullToEmpty(String str) {
		return str == null ? "" : str;
	}

	/**
	 * 格式化为两位小数，数值为0时返回空串
	 */
	public static String formatMoney(String str) {
		str = isEmpty(str) ? "" : str;
		try {
			// Empty input has become "", which Double.valueOf rejects, so the silent catch returns
			// "". "12.5" becomes "12.50", "0" becomes "", and "abc" comes back unchanged.
			double f = Double.valueOf(str);
			if (f == 0)
				return "";
			DecimalFormat decimalFormat = new DecimalFormat("0.00");// 格式化小数
			str = decimalFormat.format(f);// 返回的是String类型的
		} catch (Exception e) {
		}

		return str;
	}

	/**
	 * 如果字符串为空则转换成0
	 */
	public static String zeroIfEmpty(String str) {
		return isEmpty(str) ? "0" : str;
	}

}
