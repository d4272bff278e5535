/*
 * Builds a JSON string of the package name, ANDROID_ID and IMEI, through one lazily made shared
 * instance. The context comes from Cocos2dxActivity.getContext(), so a null there makes
 * initSysInfo throw NullPointerException.
 */
package com.belviren;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo {
	private static AppInfo instance;

	public static synchronized AppInfo getInstance() {
		if (instance == null) {
			instance = new AppInfo();
		}
		return instance;
	}

	public String initSysInfo() throws JSONException {
		Context context = Cocos2dxActivity.getContext();
		String imei = null;
		try {
			imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			// Without READ_PHONE_STATE granted the device gives no IMEI.
		}
		JSONObject json = new JSONObject();
		json.put("packagename", context.getPackageName());
		// Missing IDs become empty strings, so deviceid and imei are always present in the result;
		// JSONObject.put with a null value removes the key instead.
		json.put("deviceid", orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
		json.put("imei", orEmpty(imei));
		return json.toString();
	}

	private static String orEmpty(String value) {
		return value == null ? "" : value;
	}
}
