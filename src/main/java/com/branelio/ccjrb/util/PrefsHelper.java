/*
 * A singleton created on first use that reads and writes one private SharedPreferences file named
 * by AppConstants.spName. Strings pass through CryptoUtil on write and on read, while booleans are
 * stored as given. Every call reloads prefs from the supplied context and commits synchronously.
 */
package com.branelio.ccjrb.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.branelio.ccjrb.b.AppConstants;
import com.branelio.ccjrb.f.CryptoUtil;

/**
 * 本地数据
 * 
 *
 */
public class PrefsHelper {
	public static PrefsHelper instance = null;
	public SharedPreferences prefs = null;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static PrefsHelper getInstance() {
		if (null == instance) {
			instance = new PrefsHelper();
		}
		return instance;
	}



	public void putString(Context context,String key, String value) {
		prefs = context.getSharedPreferences(AppConstants.spName, Context.MODE_PRIVATE);
		// Null or empty values are stored as an unencrypted "". getString treats that as absent
		// and returns defaultValue instead.
		if (TextUtils.isEmpty(value)) {
			prefs.edit().putString(key, "").commit();
		} else {
			prefs.edit().putString(key, CryptoUtil.encryptText(value)).commit();
		}
	}

	public void putBoolean(Context context,String key, boolean value) {
		prefs = context.getSharedPreferences(AppConstants.spName, Context.MODE_PRIVATE);
		prefs.edit().putBoolean(key, value).commit();
	}



	public String getString(Context context,String key,String defaultValue){
		prefs = context.getSharedPreferences(AppConstants.spName, Context.MODE_PRIVATE);
		// "" is the fallback for a missing key, so absent and empty entries both yield
		// defaultValue. Only non-empty values are decrypted.
		String result = prefs.getString(key, "");
		if (!TextUtils.isEmpty(result)) {
			result = CryptoUtil.decryptText(result);
		}else{
			result = defaultValue;
		}
		return result;
	}

	public boolean getBoolean(Context context,String key,boolean defaultValue){
		prefs = context.getSharedPreferences(AppConstants.spName, Context.MODE_PRIVATE);
		return prefs.getBoolean(key, defaultValue);
	}

}
