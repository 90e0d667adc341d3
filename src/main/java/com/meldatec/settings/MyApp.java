/*
 * Application subclass that keeps a static reference to itself, an image helper, and the set of
 * file extensions treated as scannable text. At startup it also copies two section toggles from
 * the default preferences into static BaseActivity flags. Other screens reach it through
 * getInstance, which returns null until onCreate has run.
 */
package com.meldatec.settings;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.meldatec.activity.BaseActivity;
import com.meldatec.utils.MyImageUtil;
import com.meldatec.utils.MyUtils;

import java.util.HashSet;

public class MyApp extends Application {

	private static MyApp instance;

	public static boolean isShowAds(BaseActivity activity) {

		return true;

	}

	/**
	 * Creates an empty set when none exists yet.
	 */
	public HashSet<String> getTextTypeScan() {
		if (mTextTypeScan == null) {
			mTextTypeScan = new HashSet<String>();

		}
		return mTextTypeScan;

	}

	public MyImageUtil getMyImageUtil() {
		return mMyImageUtil;
	}

	private MyImageUtil mMyImageUtil;

	private HashSet<String> mTextTypeScan;

	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;

		mMyImageUtil = new MyImageUtil(instance);

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		BaseActivity.isOpenSearchText = preferences.getBoolean(
				"search_text_section", true);
		BaseActivity.isOpenText = preferences.getBoolean("files_text_section",
				true);
		try {
			mTextTypeScan = new HashSet<String>();
			String[] textTypesScan = MyUtils.getGlobalPrefString(this,
					"text_types_scan", "txt csv log").split("\\s");
			for (String item : textTypesScan) {
				mTextTypeScan.add(item);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static MyApp getInstance() {
		return instance;
	}

	/**
	 * Takes the text after the last dot, so /a.b/notes.txt checks txt. A path with no dot checks
	 * the whole path, and a null path throws inside the try and returns false.
	 */
	public boolean isTextTypesScan(String path) {
		try {
			String extension = path.substring(path.lastIndexOf(".") + 1,
					path.length());

			return mTextTypeScan.contains(extension);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void rebuildTextTypesScan() {

		// Replaces the set instead of clearing it, so a caller still holding the old set keeps the
		// old types.
		mTextTypeScan = new HashSet<String>();

		try {
			String[] textTypesScan = MyUtils.getGlobalPrefString(this,
					"text_types_scan", "txt csv log").split("\\s");
			for (String item : textTypesScan) {
				mTextTypeScan.add(item);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
