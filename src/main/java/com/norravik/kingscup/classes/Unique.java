package com.norravik.kingscup.classes;

import android.content.Context;

/**
 * App-wide values kept across starts, such as the current rule set, and the request codes the
 * screens share.
 */
public class Unique {

	public static final int REQUEST_CODE_RESULT = 1;

	public static final int REQUEST_CODE_REFRESH = 2;

	/**
	 * Its own store: the "rule" and "ruleSet" stores hold nothing but addresses.
	 */
	private static final String STORE = "unique";

	public static String get(Context context, String key) {
		return context.getSharedPreferences(STORE, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void set(Context context, String key, String value) {
		context.getSharedPreferences(STORE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}
}
