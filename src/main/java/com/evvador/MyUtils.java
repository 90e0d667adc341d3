/*
 * Static helpers with no state of their own: each put/get pair reads or writes one typed value in
 * the application's default SharedPreferences, and getEncodeing guesses a file's character set by
 * streaming its bytes through a UniversalDetector.
 */
package com.evvador;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;

import org.mozilla.universalchardet.UniversalDetector;

public class MyUtils {
	
	/**
	 * commit() writes synchronously, so each put call blocks its thread until the value is stored,
	 * and its boolean result is dropped, so a failed write goes unreported.
	 */
	public static void putGlobalPrefString(Context context, String key, String value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		pref.edit().putString(key, value).commit();
	}
	
	public static String getGlobalPrefString(Context context, String key, String defValue) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getString(key, defValue);
	}

	public static void putGlobalPrefInt(Context context, String key, int value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		pref.edit().putInt(key, value).commit();
	}
	
	public static int getGlobalPrefInt(Context context, String key, int defValue) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getInt(key, defValue);
	}

	public static void putGlobalPrefBoolean(Context context, String key, boolean value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		pref.edit().putBoolean(key, value).commit();
	}
	
	public static boolean getGlobalPrefBoolean(Context context, String key, boolean defValue) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getBoolean(key, defValue);
	}	
	
	/**
	 * Returns the detected charset name, or null when the detector reaches no verdict or when
	 * opening or reading the file throws, since exceptions are only printed.
	 */
	public static String getEncodeing(File file) {
		FileInputStream fis = null;
		String detectedCharset = null;
		try {
			byte[] buf = new byte[4096];
			fis = new FileInputStream(file);

			UniversalDetector detector = new UniversalDetector(null);

			int nread;
			// Reads in 4096-byte chunks and stops early once the detector is done, so a confident
			// guess skips the rest of the file.
			while ((nread = fis.read(buf)) > 0 && !detector.isDone()) {
				detector.handleData(buf, 0, nread);
			}
			detector.dataEnd();

			detectedCharset = detector.getDetectedCharset();
			detector.reset();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return detectedCharset;
	}
}
