/*
 * A process-wide wrapper around the private SharedPreferences file "zy_info" that stores string
 * and boolean values. Each getInstance call with a non-null context fills in the shared
 * preferences and editor if they are missing. get and put use those statics, so before the first
 * call with a context, reads return null or the default and writes are dropped. Every accessor
 * rejects null or empty keys.
 */
package com.zy.advert.basics.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * SharedPreferences 工具类 <br>
 * 存储需要存储的数据<br/>
 * 注意：每个方法都要传递context 参数；保证在app后台被销毁时可以重新获取
 */

public class Cache {
	private static Cache instance;
	private static SharedPreferences preferences;
	private static SharedPreferences.Editor editor;

	private Cache() {
	}

	/**
	 * 初始化 SharedPreferences 及其 Editor
	 */
	private static void initPreferences(Context context) {
		if (context == null) {
			return;
		}
		if (preferences == null) {
			preferences = context.getSharedPreferences("zy_info",
					Context.MODE_PRIVATE);
		}
		if (editor == null) {
			editor = preferences.edit();
			editor.apply();
		}
	}

	public static Cache getInstance(Context context) {
		if (instance == null) {
			instance = new Cache();
		}
		initPreferences(context);
		return instance;
	}

	/**
	 * 获取字符串数据
	 */
	public String get(String key) {
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		String result = null;
		if (preferences != null) {
			result = preferences.getString(key, null);
		}
		return result;
	}

	/**
	 * 获取布尔类型数据
	 */
	public boolean get(String key, boolean defaultValue) {
		if (TextUtils.isEmpty(key)) {
			return defaultValue;
		}
		boolean result = defaultValue;
		if (preferences != null) {
			result = preferences.getBoolean(key, defaultValue);
		}
		return result;
	}

	/**
	 * 存入字符串数据
	 */
	public void put(String key, String value) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		if (editor != null) {
			editor.putString(key, value);
			// apply writes to disk asynchronously, but the value is visible to get right away.
			editor.apply();
		}
	}

	/**
	 * 存入布尔类型数据
	 */
	public void put(String key, boolean value) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		if (editor != null) {
			editor.putBoolean(key, value);
			editor.apply();
		}
	}

}
