/*
 * Reads and writes file records in two stores: the external MediaStore Files table and
 * MyProvider's tables for search queries and scanned books. Delete and rename act on the file on
 * disk first and change the MediaStore row only afterwards. Book lists come from MediaStore,
 * filtered by the extensions in MyApp's text-type set and sorted by the saved spinner choice;
 * getNotScanningBooks subtracts the scanned list from that result. rescanText removes scanned
 * entries that still match the text types and then empties the private index directory.
 */
package com.meldatec.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.meldatec.model.Constant;
import com.meldatec.model.FileModel;
import com.meldatec.model.MyProvider;
import com.meldatec.settings.MyApp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class MySqlUtils {

	/**
	 * Returns true only when the file existed and File.delete succeeded. An empty path or a
	 * missing file gives false without touching the disk.
	 */
	private static boolean deleteFile(String data) {
		boolean result = false;
		if (!TextUtils.isEmpty(data)) {

			File file = new File(data);

			if (file.exists()) {
				result = file.delete();
			
			}
		}
		return result;
	}

	
	
	/**
	 * The MediaStore row is deleted only after the file itself is gone, so a failed delete leaves
	 * both in place. A non-numeric fileId throws NumberFormatException.
	 */
	public static boolean removeMedia(Context ctx, String fileId, String data) {
		Uri uri = MediaStore.Files.getContentUri("external", Long.valueOf(fileId));

		boolean result = deleteFile(data);
		if (result) {

			ctx.getContentResolver().delete(uri, null, null);
		}

		return result;
	}

	/**
	 * With renameFile, the file on disk is renamed after filename and the row gets the cleaned
	 * title and new path. Without it, only the title column changes, and the result is true when a
	 * row was updated.
	 */
	public static boolean renameMedia(Context ctx, String fileId, String title, String filename, String data, boolean renameFile) {

		boolean result;

		// The URI is built before any disk work, so a bad id fails before anything is renamed.
		Uri uri = MediaStore.Files.getContentUri("external", Long.valueOf(fileId));

		if (renameFile) {

			// The new path is built from MyUtils.getFileDir and getFileFormat of the old path,
			// plus the cleaned filename.
			String fileDir = MyUtils.getFileDir(data);
			String fileFormat = MyUtils.getFileFormat(data);
		

			File originalFile = new File(data);

			String cleanedTitle = MyUtils.cleanFilename(title);
			String cleanedFilename = MyUtils.cleanFilename(filename);

			// a timestamp suffix keeps an existing file from being overwritten
			File renamedFile = new File(fileDir + "/" + cleanedFilename + "." + fileFormat);
			// For filename b in a folder that already holds b.txt, the target becomes b_ followed
			// by the current milliseconds, then .txt.
			if (renamedFile.exists()) {
				renamedFile = new File(fileDir + "/" + cleanedFilename + "_" + System.currentTimeMillis() + "."
						+ fileFormat);

			}

			// If renameTo fails, the MediaStore row is left unchanged.
			result = originalFile.renameTo(renamedFile);
			String newData = renamedFile.getAbsolutePath();

			if (result) {
				ContentValues valuesMedia = new ContentValues();
				// The title column gets the cleaned title, and the path is built from the cleaned
				// filename; the two values can differ.
				valuesMedia.put(MediaStore.MediaColumns.TITLE, cleanedTitle);
		
				valuesMedia.put(MediaStore.MediaColumns.DATA, newData);

				ctx.getContentResolver().update(uri, valuesMedia, null, null);
			}
		} else {
			ContentValues valuesMedia = new ContentValues();
			// Here the title is stored as given, without cleaning.
			valuesMedia.put(MediaStore.MediaColumns.TITLE, title);
		
			int c = ctx.getContentResolver().update(uri, valuesMedia, null, null);
			result = c > 0;
		}

		return result;
	}

	/**
	 * Inserts one row whose name column holds the query.
	 */
	public static void saveSearchQuery(Context ctx, String query) {
		Uri uri = MyProvider.SEARCH_URI;
		ContentResolver cr = ctx.getContentResolver();
		ContentValues cv = new ContentValues(1);
		cv.put("name", query);
		cr.insert(uri, cv);
	}

	/**
	 * Copies the model's id, title, path and MIME type into one scanned-books row.
	 */
	public static void addScanningBook(Context ctx, FileModel fileModel) {
		ContentValues cv = new ContentValues();
		cv.put("id", fileModel.getId());
		cv.put("title", fileModel.getTitle());
		cv.put("data", fileModel.getData());
		cv.put("mime", fileModel.getMime());
		ctx.getContentResolver().insert(MyProvider.SCANNING_BOOKS_URI, cv);
	}

	public static ArrayList<FileModel> getBookList(Context ctx) {
		String[] projection = new String[] { MediaStore.Files.FileColumns.MIME_TYPE,
				MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DATE_ADDED };
		
		ArrayList<FileModel> list = new ArrayList<FileModel>();

		String selection = "";
		HashSet<String> hs = MyApp.getInstance().getTextTypeScan();
		
		ArrayList<String> arrayList = new ArrayList<String>();
		
		
		// With extensions txt and xml, this builds "DATA LIKE ? OR DATA LIKE ? OR " with the args
		// %.txt and %.xml.
		for (String ext : hs) {
			selection += MediaStore.Files.FileColumns.DATA + " LIKE ? OR ";
			arrayList.add("%."+ext);
			
		}
		
		if(!TextUtils.isEmpty(selection)){
			// Cutting at the last " OR" drops the trailing separator. An empty extension set
			// leaves the selection empty and passes no args.
			selection = selection.substring(0,selection.lastIndexOf(" OR"));
		}
		
		String[] arg = arrayList.toArray(new String[0]);
		
		
		
		// The sort order comes from getSortFiles and can be null.
		Cursor cursor = ctx.getContentResolver().query(MediaStore.Files.getContentUri("external"), projection,
				selection,   arg,getSortFiles(ctx));
	
		if (cursor!=null && cursor.moveToFirst()) {
			do {

				String data = cursor.getString(cursor
						.getColumnIndex(MediaStore.MediaColumns.DATA));

				String id = cursor.getString(cursor
						.getColumnIndex(MediaStore.Files.FileColumns._ID));
				
				String mime = cursor.getString(cursor
						.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));

				// The title is the last path segment, including the extension, not the TITLE
				// column; a path with no slash is kept whole.
				String title = data.substring(data.lastIndexOf("/") + 1,
						data.length());


				FileModel bm = new FileModel();
				bm.setId(id);
				bm.setData(data);
				bm.setTitle(title);
				bm.setMime(mime);
				list.add(bm);
			} while (cursor.moveToNext());
		}
		if (cursor!=null) {
			cursor.close();
		}

		return list;

	}


	/**
	 * Maps the saved spinner positions 0 to 5 to title, date added or size, each ascending or
	 * descending; for example, position 2 gives date added DESC. Any other position returns null,
	 * which leaves the order to the provider.
	 */
	protected static String getSortFiles(Context ctx) {

		
		int oldPos = MyUtils.getGlobalPrefInt(ctx,
				Constant.SPINNER_POSITION_TYPE_FILES_INT, 0);

		String _sort = null;
		switch (oldPos) {
		case 0:
			_sort = MediaStore.Files.FileColumns.TITLE
					+ " ASC";
			break;

		case 1:
			_sort = MediaStore.Files.FileColumns.TITLE
					+ " DESC";
			break;

		

		case 2:
			_sort = MediaStore.Files.FileColumns.DATE_ADDED
					+ " DESC";
			break;
			
		case 3:
			_sort = MediaStore.Files.FileColumns.DATE_ADDED
					+ " ASC";
			break;
			
		case 4:
			_sort = MediaStore.Files.FileColumns.SIZE+ " ASC";
			break;
			
		case 5:
			_sort = MediaStore.Files.FileColumns.SIZE+ " DESC";
			break;
			
		default:
			break;
		}
		return _sort;
	}
	
	
	/**
	 * Returns only rows whose file name still passes MyApp.isTextTypesScan, so entries of types no
	 * longer in the scan set are skipped. The name, not a stored title, becomes the model's title.
	 */
	public static ArrayList<FileModel> getScanningBookList(Context ctx) {
		ArrayList<FileModel> list = new ArrayList<FileModel>();
		MyApp app = MyApp.getInstance();
		Cursor cursor = ctx.getContentResolver().query(MyProvider.SCANNING_BOOKS_URI, null, null, null, null);

		if (cursor!=null && cursor.moveToFirst()) {
			do {
				String data = cursor.getString(cursor
						.getColumnIndex("data"));
				String name = data.substring(data.lastIndexOf("/") + 1, data.length());
				
				if(app.isTextTypesScan(name)){
				
				String id = cursor.getString(cursor
						.getColumnIndex("id"));
				
				String mime = cursor.getString(cursor
						.getColumnIndex("mime"));
				
				FileModel bm = new FileModel();
				bm.setId(id);
				bm.setData(data);
				bm.setTitle(name);
				bm.setMime(mime);
				
				list.add(bm);
				}
			} while (cursor.moveToNext());
		}
		if (cursor!=null) {
			cursor.close();
		}
		return list;
	}


	/**
	 * Returns the path of the first row whose MIME type and title both match exactly, or null when
	 * no row matches.
	 */
	public static String getPathFormTitle(Context ctx, String title, String mime) {
		String data = null;
		

		String[] projection = new String[] { MediaStore.Files.FileColumns.MIME_TYPE,
				MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DATE_ADDED };
		
		String selection = MediaStore.Files.FileColumns.MIME_TYPE+" = ? AND "+MediaStore.Files.FileColumns.TITLE+" = ?";
		
		String[] arg = new String[]{mime,title};
		
		Cursor cursor = ctx.getContentResolver().query(MediaStore.Files.getContentUri("external"), projection,
				selection,   arg,null);
		
		if(cursor!=null && cursor.moveToFirst()){
			data = cursor.getString(cursor
					.getColumnIndex(MediaStore.MediaColumns.DATA));
		}
		if (cursor!=null) {
			cursor.close();
		}
		
		return data;
	}
	
	/**
	 * The pattern %title matches any path that ends in the given text, and % or _ inside title
	 * also act as LIKE wildcards. Only the first row's path is returned, or null when nothing
	 * matches.
	 */
	public static String getPathFormTitleText(Context ctx, String title, String mime) {
		String data = null;
		

		String[] projection = new String[] { MediaStore.Files.FileColumns.MIME_TYPE,
				MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DATE_ADDED };
		
		String selection = MediaStore.Files.FileColumns.DATA+" LIKE ?";
		
		String[] arg = new String[]{"%"+title};
		
		Cursor cursor = ctx.getContentResolver().query(MediaStore.Files.getContentUri("external"), projection,
				selection,   arg,null);
		
		if(cursor!=null && cursor.moveToFirst()){
			data = cursor.getString(cursor
					.getColumnIndex(MediaStore.MediaColumns.DATA));
		}
		if (cursor!=null) {
			cursor.close();
		}
		
		return data;
	}

	/**
	 * removeAll drops each book equal under FileModel.equals to a scanned one, leaving only the
	 * books absent from the scanned list.
	 */
	public static ArrayList<FileModel> getNotScanningBooks(Context ctx) {
		ArrayList<FileModel> list = getBookList(ctx);
		ArrayList<FileModel> listScanning = getScanningBookList(ctx);
		
		list.removeAll(listScanning);
		return list;
		
	}
	
	/**
	 * Deletes each scanned row whose file name still passes the text-type filter, matching on its
	 * data path. result records whether any of those deletes removed a row.
	 */
	public static void rescanText(Activity ctx) {
		boolean result = false;
		
		MyApp app = MyApp.getInstance();
		Cursor cursor = ctx.getContentResolver().query(MyProvider.SCANNING_BOOKS_URI, null, null, null, null);

		if (cursor!=null && cursor.moveToFirst()) {
			do {
				String data = cursor.getString(cursor
						.getColumnIndex("data"));
				String name = data.substring(data.lastIndexOf("/") + 1, data.length());
				
				if(app.isTextTypesScan(name)){
				
				String selection = "data = ?";
				
				String[] arg = new String[]{data};
				
				// Deleting by data path removes every scanned row that has that path, duplicates
				// included.
				int _result = ctx.getContentResolver().delete(MyProvider.SCANNING_BOOKS_URI, selection, arg);
				
				if(_result>0){
					result=true;
				
				}
				}
			} while (cursor.moveToNext());
		}
		if (cursor!=null) {
			cursor.close();
		}
		
		// drop the stored index files once scanned entries were removed
		if(result){
		// getDir creates the private index directory if it is missing. Only files directly inside
		// it are deleted.
		File dir = ctx.getDir("index", Context.MODE_PRIVATE);
		
		if(dir!=null && dir.exists()){
			File[] files = dir.listFiles();
			for(File file : files){
				
				file.delete();
				Log.i("rescan", file.getName());
			}
		}	
		}
	}

}
