/*
 * Static wrappers around one private SharedPreferences file: every call first reloads the cached
 * handles from the given context, then reads or writes with fixed defaults. The handles are shared
 * static state, so a null context reuses whatever an earlier call loaded, or falls back to the
 * defaults when none has.
 */
package com.melnodex.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

	private static String primaryPrefsName = "huitong";
	private static String secondaryPrefsName = "elmelor";
	private static SharedPreferences primaryPrefs;
	private static SharedPreferences secondaryPrefs;

	public static int getInt(Context ctx, String key) {
		initPrefs(ctx);

		// The handle is still null only if no non-null context has ever been passed to this class.
		if (null == primaryPrefs) {
			return 0;
		}

		return primaryPrefs.getInt(key, 0);
	}

	public static void clear(Context ctx) {
		initPrefs(ctx);

		if (null != primaryPrefs) {
			SharedPreferences.Editor editor = primaryPrefs.edit();
			editor.clear();
			editor.commit();
		}
	}

	/**
	 * Both contexts resolve to the same file name, so the choice only decides which context loads
	 * the handle.
	 */
	public static void putWithFallback(Context ctx1, Context ctx2,
			String strKey, Object strValue) {

		if (null == ctx1) {
			put(ctx2, strKey, strValue);
		} else {
			put(ctx1, strKey, strValue);
		}
	}

	public static void put(Context ctx, String strKey, Object strValue) {

		initPrefs(ctx);

		if (null == primaryPrefs) {
			return;
		}

		// The value's runtime type picks the editor call; any other type, including null, is not
		// stored and no error is raised.
		if (strValue instanceof String) {
			SharedPreferences.Editor editor = primaryPrefs.edit();
			editor.putString(strKey, (String) strValue).commit();

			if (null == primaryPrefs.getString(strKey, "123")) {
			}
		} else {

			if (strValue instanceof Boolean) {
				primaryPrefs.edit().putBoolean(strKey, ((Boolean) strValue))
						.commit();
			} else if (strValue instanceof Integer) {
				primaryPrefs.edit().putInt(strKey, ((Integer) strValue))
						.commit();
			} else if (strValue instanceof Float) {
				primaryPrefs.edit().putFloat(strKey, ((Float) strValue))
						.commit();
			} else if (strValue instanceof Long) {
				primaryPrefs.edit().putLong(strKey, ((Long) strValue)).commit();
			}

		}

	}

	public static Boolean getBoolean(Context ctx, String key) {
		initPrefs(ctx);

		if (null == primaryPrefs) {
			return false;
		}

		return primaryPrefs.getBoolean(key, false);
	}

	/**
	 * Both handles are replaced on each call with a non-null context; a null context leaves them
	 * as they were.
	 */
	private static void initPrefs(Context ctx) {
		if (null != ctx) {
			primaryPrefs = ctx.getSharedPreferences(primaryPrefsName,
					Context.MODE_PRIVATE);
			secondaryPrefs = ctx.getSharedPreferences(secondaryPrefsName,
					Context.MODE_PRIVATE);
		}
	}

	public static String getString(Context ctx, String strKey) {
		initPrefs(ctx);

		if (null == primaryPrefs) {
			return "";
		}

		return primaryPrefs.getString(strKey, "");
	}
}
