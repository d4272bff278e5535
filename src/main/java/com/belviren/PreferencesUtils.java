package com.belviren;

import android.content.Context;

public class PreferencesUtils {
	// The file behind the engine's UserDefault on Android, so that Lua reads what is stored here.
	public static final String PREFERENCES_NAME = "Cocos2dxPrefsFile";

	public static boolean putString(Context context, String key, String value) {
		// commit writes at once and returns whether the write succeeded, unlike apply.
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
