/*
 * Exposes two SQLite tables, one of scanned books and one of saved search names, through a content
 * provider under one authority. A static UriMatcher maps each table URI and its numeric /id form
 * to a code. Every CRUD method switches on that code to pick the table, and for the /id form it
 * limits the rows to that _id. The database helper is created in onCreate and opened on first use
 * by each call. Writes notify observers of the request URI, and query registers its cursor on that
 * URI, so cursors on that URI are told of later changes.
 */
package com.meldatec.model;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

/**
 * Serves the scanning-books and search tables. insert, delete, update, query and getType each
 * throw IllegalArgumentException for a URI the matcher does not know.
 */
public class MyProvider extends ContentProvider {

	public static final Uri CONTENT_URI = Uri
			.parse("content://com.meldatec.db.sql.my_provider/");
	public static final Uri SCANNING_BOOKS_URI = Uri
			.parse("content://com.meldatec.db.sql.my_provider/table_scanning_books");
			
			
			/**
			 * Table names also serve as the URI path segments registered in the matcher, so
			 * renaming one changes both the SQL table and the public URI.
			 */
			private static final String TABLE_SCANNING_BOOKS = "table_scanning_books";
	       
	        private static final String TABLE_SEARCH= "table_search";
		
	private static final String _ID = "_id";

	public static final Uri SEARCH_URI = Uri
			.parse("content://com.meldatec.db.sql.my_provider/table_search");

	private static final String TAG = "AppProvider";

	/**
	 * Must equal the authority inside CONTENT_URI, SCANNING_BOOKS_URI and SEARCH_URI, or URIs
	 * built from those constants will not match in sUriMatcher.
	 */
	public final static String AUTHORITY = "com.meldatec.db.sql.my_provider";

	/**
	 * Created once in onCreate and shared by every call; getReadableDatabase and
	 * getWritableDatabase open the file on first use.
	 */
	private AppDB mDatabase;

	// used for the UriMatcher
	public static final int ALL_SCANNING_BOOKS = 1;
	public static final int SINGLE_SCANNING_BOOKS = 2;
	public static final int ALL_SEARCH = 3;
	public static final int SINGLE_SEARCH = 4;

	private static final UriMatcher sUriMatcher;

	// prepare the UriMatcher
	static {
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(AUTHORITY, TABLE_SCANNING_BOOKS, ALL_SCANNING_BOOKS);
		// The '#' wildcard matches one numeric path segment, so the id taken with
		// getLastPathSegment in the single-row cases is all digits.
		sUriMatcher.addURI(AUTHORITY, TABLE_SCANNING_BOOKS + "/#",
				SINGLE_SCANNING_BOOKS);

		sUriMatcher.addURI(AUTHORITY, TABLE_SEARCH, ALL_SEARCH);
		sUriMatcher.addURI(AUTHORITY, TABLE_SEARCH + "/#", SINGLE_SEARCH);

	}

	/**
	 * Creates and versions the database file; the tables are built only when the file is first
	 * created or after an upgrade.
	 */
	private static class AppDB extends SQLiteOpenHelper {

		public static final String DATABASE_NAME = "fastsearchtextprodb";

		// db version
		public static final int DATABASE_VERSION = 1;

		public AppDB(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// name is UNIQUE, so inserting a search name that already exists fails and insert
			// returns null. date_added fills itself with the insertion time.
			String create_table__search_request = "CREATE TABLE IF NOT EXISTS "
					+ TABLE_SEARCH
					+ " ( "
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "date_added DATETIME DEFAULT CURRENT_TIMESTAMP,"
					+ "name VARCHAR UNIQUE);";
			db.execSQL(create_table__search_request);

			// data is UNIQUE, so a second row with the same data value is rejected. The text
			// column id is separate from the _id key that URIs address.
			String create_table_scanning_books = "CREATE TABLE IF NOT EXISTS "
					+ TABLE_SCANNING_BOOKS 
					+" ( "
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "id VARCHAR," 
					+ "data VARCHAR UNIQUE," 
					+ "mime VARCHAR," 
					+ "title VARCHAR);";

			db.execSQL(create_table_scanning_books);

		}

		/**
		 * Raising DATABASE_VERSION runs this. It drops both tables with all their rows and
		 * recreates them empty.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.d(TAG, "on upgrade table");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_SCANNING_BOOKS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_SEARCH);
			onCreate(db);
		}

	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String table;
		switch (sUriMatcher.match(uri)) {
		case ALL_SCANNING_BOOKS:
			table = TABLE_SCANNING_BOOKS;
			break;
		case SINGLE_SCANNING_BOOKS:
			table = TABLE_SCANNING_BOOKS;
			String idSingle = uri.getLastPathSegment();
			// The caller's selection is narrowed with AND on _id. For example, "title = ?" on
			// .../table_scanning_books/5 becomes "(title = ?) AND _id = 5".
			if (TextUtils.isEmpty(selection)) {
				selection = _ID + " = " + idSingle;
			} else {
				selection = "(" + selection + ") AND " + _ID + " = " + idSingle;
			}
			break;

		case ALL_SEARCH:
			table = TABLE_SEARCH;
			break;
		case SINGLE_SEARCH:
			table = TABLE_SEARCH;
			String idSearch = uri.getLastPathSegment();

			if (TextUtils.isEmpty(selection)) {
				selection = _ID + " = " + idSearch;
			} else {
				selection = "(" + selection + ") AND " + _ID + " = " + idSearch;
			}

			break;
		default:
			throw new IllegalArgumentException("Wrong URI: " + uri);
		}
		// perform the delete and return the amount of entries deleted
		SQLiteDatabase db = mDatabase.getWritableDatabase();
		int cnt = db.delete(table, selection, selectionArgs);
		// Observers of the URI are notified even when cnt is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return cnt;
	}

	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case ALL_SCANNING_BOOKS:
			return "vnd.android.cursor.dir/vnd.exampledev.all_SCANNING_BOOKS";
		case SINGLE_SCANNING_BOOKS:
			return "vnd.android.cursor.item/vnd.exampledev.single_SCANNING_BOOKS";
		case ALL_SEARCH:
			return "vnd.android.cursor.dir/vnd.exampledev.all_search";
		case SINGLE_SEARCH:
			return "vnd.android.cursor.item/vnd.exampledev.single_search";
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);

		}
	}

	@Override
	public boolean onCreate() {
		Log.d(TAG, "on create DB");
		mDatabase = new AppDB(getContext());
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri rowUri = null;
		// A null values argument is rejected before the URI is checked.
		if (values == null)
			throw new NullPointerException();

		String table = null;
		SQLiteDatabase db = mDatabase.getWritableDatabase();
		// The /id URIs are accepted, but the id in them is not used here; the row gets its _id
		// from the insert itself.
		switch (sUriMatcher.match(uri)) {
		case ALL_SCANNING_BOOKS:
			table = TABLE_SCANNING_BOOKS;
			break;
		case SINGLE_SCANNING_BOOKS:
			table = TABLE_SCANNING_BOOKS;
			break;
		case ALL_SEARCH:
			table = TABLE_SEARCH;
			break;
		case SINGLE_SEARCH:
			table = TABLE_SEARCH;
			break;
		default:
			throw new IllegalArgumentException("Invalid Uri: " + uri);
		}
		// insert() returns -1 on failure, for example on a UNIQUE conflict. In that case nobody is
		// notified and null is returned. On success the URI is the table's single-row URI, for
		// example .../my_provider/table_search/7.
		long row = db.insert(table, null, values);
		if (row > 0) {
			rowUri = ContentUris.withAppendedId(Uri.withAppendedPath(CONTENT_URI, table), row);

			// Observers are notified on the request URI, not on the returned rowUri.
			getContext().getContentResolver().notifyChange(uri, null);
			Log.i(TAG, "INSERTED");
		} else
			Log.i(TAG, "NOT INSERTED");

		return rowUri;

	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		String table = null;
		switch (sUriMatcher.match(uri)) {

		case ALL_SCANNING_BOOKS:
			table = TABLE_SCANNING_BOOKS;

			break;
		case SINGLE_SCANNING_BOOKS:
			table = TABLE_SCANNING_BOOKS;
			String idSingle = uri.getLastPathSegment();
			query.appendWhere(_ID + " =" + idSingle);
			break;

		case ALL_SEARCH:
			table = TABLE_SEARCH;
			break;
		case SINGLE_SEARCH:
			table = TABLE_SEARCH;
			String idSearch = uri.getLastPathSegment();
			query.appendWhere(_ID + " =" + idSearch);
			break;
		default:
			throw new IllegalArgumentException("Invalid Uri: " + uri);
		}

		Log.i("query", table);
		if (!(selection == null || selectionArgs == null)) {
			Log.i("query", selection);
			Log.i("query", Arrays.toString(selectionArgs));
		}

		query.setTables(table);
		SQLiteDatabase db = mDatabase.getReadableDatabase();
		Cursor cursor = query.query(db, projection, selection, selectionArgs,
				null, null, sortOrder);
		// Registering the cursor on the request URI lets notifyChange calls from insert, update
		// and delete on that same URI mark it as changed.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		String table;
		switch (sUriMatcher.match(uri)) {
		case ALL_SCANNING_BOOKS:
			table = TABLE_SCANNING_BOOKS;
			break;
		case SINGLE_SCANNING_BOOKS:
			table = TABLE_SCANNING_BOOKS;
			String idSingle = uri.getLastPathSegment();

			if (TextUtils.isEmpty(selection)) {
				selection = _ID + " = " + idSingle;
			} else {
				selection = "(" + selection + ") AND " + _ID + " = " + idSingle;
			}
			break;

		case ALL_SEARCH:
			table = TABLE_SEARCH;
			break;
		case SINGLE_SEARCH:
			table = TABLE_SEARCH;
			String idSearch = uri.getLastPathSegment();

			if (TextUtils.isEmpty(selection)) {
				selection = _ID + " = " + idSearch;
			} else {
				selection = "(" + selection + ") AND " + _ID + " = " + idSearch;
			}
			break;

		default:
			throw new IllegalArgumentException("Wrong URI: " + uri);
		}

		SQLiteDatabase db = mDatabase.getWritableDatabase();
		int cnt = db.update(table, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return cnt;
	}

}
