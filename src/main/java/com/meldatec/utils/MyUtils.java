package com.meldatec.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.evvador.TextReader;
import com.meldatec.activity.BaseActivity;

import java.io.File;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's helpers. The preference and encoding helpers come from com.evvador.MyUtils.
 */
public class MyUtils extends com.evvador.MyUtils {

	public static int getPrefInt(Context context, String key, int defValue) {
		return getGlobalPrefInt(context, key, defValue);
	}

	public static void putPrefInt(Context context, String key, int value) {
		putGlobalPrefInt(context, key, value);
	}

	public static boolean getPrefBoolean(Context context, String key, boolean defValue) {
		return getGlobalPrefBoolean(context, key, defValue);
	}

	public static void putPrefBoolean(Context context, String key, boolean value) {
		putGlobalPrefBoolean(context, key, value);
	}

	public static void showShortMsg(Activity activity, int text) {
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}

	public static void showShortMsg(Context context, int text, Handler handler) {
		showShortMsg(context, context.getString(text), handler);
	}

	/**
	 * Posts the toast through the handler, so a worker thread may call it; with no handler the
	 * caller is on the UI thread and the toast is shown at once.
	 */
	public static void showShortMsg(final Context context, final String text, Handler handler) {
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		};
		if (handler == null) {
			show.run();
		} else {
			handler.post(show);
		}
	}

	/**
	 * done of total as a whole percentage, 0..100.
	 */
	public static int getPercentage(int done, int total) {
		return total <= 0 ? 0 : done * 100 / total;
	}

	public static void setShadows(int color, Button button) {
		button.setShadowLayer(1, 1, 1, color);
	}

	public static void hideQwuerty(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showQwuerty(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * For example 512 gives "512 B" and 1536 gives "1.5 KB".
	 */
	public static String getFileSizeString(long size) {
		String[] units = { "B", "KB", "MB", "GB", "TB" };
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		if (unit == 0) {
			return size + " B";
		}
		return String.format(Locale.US, "%.1f %s", value, units[unit]);
	}

	/**
	 * A label in bold with its colon, to stand before a value in Html.fromHtml text.
	 */
	public static String getBoldString(String label) {
		return "<b>" + label + ":</b> ";
	}

	public static String getBoldStringNoSmicolumn(String label) {
		return "<b>" + label + "</b>";
	}

	/**
	 * seconds since the epoch, as MediaStore keeps date_added, in the given pattern.
	 */
	public static String getDateString(long seconds, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(seconds * 1000));
	}

	/**
	 * The file name without its extension: "/sdcard/a/notes.txt" gives "notes".
	 */
	public static String getFilename(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	public static String getFileDir(String path) {
		return new File(path).getParent();
	}

	/**
	 * The extension without its dot, or "" when the name has none.
	 */
	public static String getFileFormat(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(dot + 1) : "";
	}

	/**
	 * Drops the characters that a file name may not hold.
	 */
	public static String cleanFilename(String name) {
		return name.replaceAll("[\\\\/:*?\"<>|\\n\\r\\t]", "").trim();
	}

	public static void openTxt(Activity activity, String title, String path) {
		TextReader.context(activity).title(title).path(path).open();
	}

	/**
	 * The reader, or with "Open files in the reader" unticked the other apps for the mime type.
	 */
	public static void openFileRead(Activity activity, String title, String path, String mime) {
		if (BaseActivity.isOpenText) {
			openTxt(activity, title, path);
		} else {
			openFile(activity, title, path, mime);
		}
	}

	/**
	 * Opens the reader at the hit's line (page), the snippet to be shown highlighted; with "Open
	 * search hits in the reader" unticked, the other apps for the mime type.
	 */
	public static void openTxtSearch(Activity activity, String name, String path, String page, String query,
			String snippet, String mime) {
		if (BaseActivity.isOpenSearchText) {
			TextReader.context(activity).title(name).path(path).line(page).highlight(snippet).open();
		} else {
			openFile(activity, name, path, mime);
		}
	}

	/**
	 * Offers the file to the other apps that view its type.
	 */
	public static void openFile(Activity activity, String title, String path) {
		openFile(activity, title, path, URLConnection.guessContentTypeFromName(new File(path).getName()));
	}

	public static void openFile(Activity activity, String title, String path, String mime) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), mime);
		activity.startActivity(Intent.createChooser(intent, title));
	}

	public static boolean isCanLaunchIntent(Context context, Intent intent) {
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	/**
	 * Starts the app's launch activity afresh, in a new task.
	 */
	public static void restartApplication(Activity activity) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
	}
}
