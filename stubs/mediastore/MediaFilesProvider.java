// Small replacement for MediaStore's files provider (the device's media index), which Robolectric
// lacks. Register it for the authority "media" (Robolectric.setupContentProvider) so that
// content://media/<volume>/file and .../file/<id> reach it. It indexes the regular files under
// Environment.getExternalStorageDirectory() in an in-memory SQLite table with MediaStore's column
// names (_id, _data, title, mime_type, date_added: the file's time in seconds, _size,
// bucket_display_name: the folder's name), brought in
// line with the disk before each query: new files get a fresh id, rows of vanished files are
// dropped, sizes are refreshed; a row's id, title and date_added stay as they are.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

public class MediaFilesProvider extends ContentProvider {

	private static final String TABLE = "files";
	private static final int FILES = 1;
	private static final int FILE_ID = 2;

	private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sMatcher.addURI("media", "*/file", FILES);
		sMatcher.addURI("media", "*/file/#", FILE_ID);
	}

	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "_data TEXT, title TEXT, mime_type TEXT, date_added INTEGER, _size INTEGER, bucket_display_name TEXT)");
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		String where = where(uri, selection);
		syncWithDisk();
		Cursor cursor = mDb.query(TABLE, projection, where, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mDb.update(TABLE, values, where(uri, selection), selectionArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mDb.delete(TABLE, where(uri, selection), selectionArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("The index follows the files on disk: " + uri);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * The caller's selection, narrowed to the id for a single-row URI.
	 */
	private static String where(Uri uri, String selection) {
		switch (sMatcher.match(uri)) {
		case FILES:
			return selection;
		case FILE_ID:
			return DatabaseUtils.concatenateWhere("_id = " + ContentUris.parseId(uri), selection);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	private void syncWithDisk() {
		HashMap<String, File> onDisk = new HashMap<String, File>();
		collectFiles(Environment.getExternalStorageDirectory(), onDisk, new HashSet<String>());

		mDb.beginTransaction();
		try {
			Cursor rows = mDb.query(TABLE, new String[] { "_id", "_data", "_size" }, null, null, null, null, null);
			while (rows.moveToNext()) {
				String id = rows.getString(0);
				File file = onDisk.remove(rows.getString(1));
				if (file == null) {
					mDb.delete(TABLE, "_id = ?", new String[] { id });
				} else if (file.length() != rows.getLong(2)) {
					ContentValues values = new ContentValues();
					values.put("_size", file.length());
					mDb.update(TABLE, values, "_id = ?", new String[] { id });
				}
			}
			rows.close();

			for (File file : onDisk.values()) {
				String name = file.getName();
				int dot = name.lastIndexOf('.');
				ContentValues values = new ContentValues();
				values.put("_data", file.getAbsolutePath());
				values.put("title", dot > 0 ? name.substring(0, dot) : name);
				values.put("mime_type", getMimeType(dot > 0 ? name.substring(dot + 1) : ""));
				values.put("date_added", file.lastModified() / 1000);
				values.put("_size", file.length());
				values.put("bucket_display_name", file.getParentFile().getName());
				mDb.insert(TABLE, null, values);
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	/**
	 * Walks dir recursively; visited keeps a linked directory from being walked twice.
	 */
	private static void collectFiles(File dir, HashMap<String, File> files, HashSet<String> visited) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		try {
			if (!visited.add(dir.getCanonicalPath())) {
				return;
			}
		} catch (IOException e) {
			return;
		}
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				collectFiles(child, files, visited);
			} else if (child.isFile()) {
				files.put(child.getAbsolutePath(), child);
			}
		}
	}

	private static String getMimeType(String ext) {
		ext = ext.toLowerCase(Locale.US);
		if (ext.equals("txt") || ext.equals("log")) {
			return "text/plain";
		} else if (ext.equals("csv")) {
			return "text/csv";
		} else if (ext.equals("htm") || ext.equals("html")) {
			return "text/html";
		} else if (ext.equals("xml")) {
			return "text/xml";
		}
		return null;
	}
}
