/*
 * Persists login and update state in the private "brimemex" preference file and exposes it through
 * one shared instance. Each getter reads a single key with a fallback of an empty string. Each
 * setter writes that key with a synchronous commit, so the value is on disk when the setter
 * returns.
 */
package com.brimemex.dc.core;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
	private static AppPreferences instance;
	public SharedPreferences preferences;

	public AppPreferences(Context context) {
		preferences = context.getSharedPreferences("brimemex", Context.MODE_PRIVATE);
	}

	/**
	 * Only the first caller's context is used; later calls return that same instance whatever
	 * context they pass.
	 */
	public static AppPreferences getInstance(Context context) {
		if (instance == null) {
			instance = new AppPreferences(context);
		}
		return instance;
	}

	public String getPhone() {
		return preferences.getString("phone", "");
	}
	
	public void setSkippedVersionCode(int versionCode) {
		SharedPreferences.Editor editor = preferences.edit();
		// Shares the "APKSTATE" key with getSkippedVersionCode, which yields -1 until this has
		// been called once.
		editor.putInt("APKSTATE", versionCode);
		editor.commit();
	}

	public void setPhone(String phone) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("phone", phone);
		editor.commit();
	}

	public String getPwd() {
		return preferences.getString("pwd", "");
	}

	public void setPwd(String pwd) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("pwd", pwd);
		editor.commit();
	}

	public String getToken() {
		return preferences.getString("token", "");
	}

	public void setToken(String token) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("token", token);
		editor.commit();
	}

	public String getApkPath() {
		return preferences.getString("apkpath", "");
	}

	public void setApkPath(String apkPath) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("apkpath", apkPath);
		editor.commit();
	}

	public int getSkippedVersionCode() {
		return preferences.getInt("APKSTATE", -1);
	}
}
