/*
 * Tests MyProvider through the application's ContentResolver on its two tables: scanned books,
 * keyed here by column data, and search history, keyed by column name. Each table is exercised
 * through collection and single-row URIs for query, insert, update and delete, and then for MIME
 * types and unknown paths. column() reads results back as values joined with ";" in _id order.
 */
package com.meldatec.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MyProviderTest {

	ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
	Uri books = MyProvider.SCANNING_BOOKS_URI, search = MyProvider.SEARCH_URI;

	static ContentValues values(String key, String value) {
		ContentValues v = new ContentValues();
		v.put(key, value);
		return v;
	}

	static Uri row(Uri table, long id) {
		return ContentUris.withAppendedId(table, id);
	}

	/** The values of a column, in _id order. */
	String column(Uri uri, String column, String selection, String... args) {
		Cursor c = cr.query(uri, new String[] { column }, selection, args, "_id");
		String s = "";
		while (c.moveToNext()) {
			s += c.getString(0) + ";";
		}
		c.close();
		return s;
	}

	@Test
	public void bothTablesByCollectionAndRow() {
		for (Uri table : new Uri[] { books, search }) {
			String key = table == books ? "data" : "name";
			// Insert returns the new row's URI, with id 1, and querying that URI gives the row.
			assertEquals("a;", column(cr.insert(table, values(key, "a")), key, null)); // the returned row URI works
			// A second row with the same value is refused, and insert returns null.
			assertNull(cr.insert(table, values(key, "a")));
			// Insert through a row URI is accepted, but the new row gets the next id, 2, not 9, as
			// the query on row 2 shows.
			assertNotNull(cr.insert(row(table, 9), values(key, "b")));
			assertEquals("a;b;", column(table, key, null));
			assertEquals("b;", column(row(table, 2), key, null));
			assertEquals(1, cr.update(row(table, 2), values(key, "c"), null, null));
			assertEquals(1, cr.update(table, values(key, "d"), key + " = ?", new String[] { "a" }));
			assertEquals("d;c;", column(table, key, null));
			assertEquals(1, cr.delete(row(table, 1), null, null));
			assertEquals("c;", column(table, key, null));
			assertEquals(1, cr.delete(table, null, null));
			assertEquals("", column(table, key, null));
		}
	}

	@Test
	public void singleRowSelectionsStayOnTheirRow() {
		for (Uri table : new Uri[] { books, search }) {
			String key = table == books ? "data" : "name";
			cr.insert(table, values(key, "a"));
			cr.insert(table, values(key, "b"));
			String[] a = { "a" };
			String or = key + " = ? OR " + key + " IS NULL";
			// Without the row limit, this OR selection would match row 1. The empty results show
			// that the id condition applies to the whole selection, not only to its first part.
			assertEquals("", column(row(table, 2), key, or, a));
			assertEquals(0, cr.update(row(table, 2), values(key, "c"), or, a));
			assertEquals(0, cr.delete(row(table, 2), or, a));
			// With "b" the selection matches row 2 itself.
			assertEquals(1, cr.delete(row(table, 2), or, new String[] { "b" }));
			assertEquals("a;", column(table, key, null));
		}
	}

	@Test
	public void typesAndWrongUris() {
		String types = "";
		for (Uri uri : new Uri[] { books, row(books, 3), search, row(search, 3) }) {
			types += cr.getType(uri).replace("vnd.android.cursor.", "") + " ";
		}
		assertEquals("dir/vnd.exampledev.all_SCANNING_BOOKS item/vnd.exampledev.single_SCANNING_BOOKS "
				+ "dir/vnd.exampledev.all_search item/vnd.exampledev.single_search ", types);
		// An empty path, an unknown table, a non-numeric id and an extra segment each make every
		// operation throw.
		for (String path : new String[] { "", "x", "table_search/a", "table_scanning_books/1/2" }) {
			Uri wrong = Uri.withAppendedPath(MyProvider.CONTENT_URI, path);
			for (Runnable op : new Runnable[] { () -> cr.getType(wrong), () -> cr.query(wrong, null, null, null, null),
					() -> cr.insert(wrong, values("name", "x")), () -> cr.update(wrong, values("name", "x"), null, null),
					() -> cr.delete(wrong, null, null) }) {
				assertThrows(IllegalArgumentException.class, op::run);
			}
		}
	}
}
