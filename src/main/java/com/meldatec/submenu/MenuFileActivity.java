/*
 * Shows the details of one MediaStore file and runs actions on it. onCreate sets up the window and
 * layout, then init looks up the row by mFileId. init fills the title, type, date, size and
 * extension views, picks an icon through mMyImageUtil and appends each info line to mInfoSB. The
 * click handler dispatches on the view id. Open and openInner hand the stored path to MyUtils and
 * close the screen, share sends it through a chooser, and rename, delete and info pass the title,
 * path or mInfoSB to renameMedia, deleteMedia and showInfo.
 */
package com.meldatec.submenu;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ch.backfire.search.R;

import com.meldatec.utils.MyUtils;

import java.io.File;
import java.net.URLConnection;

/**
 * Detail screen for one MediaStore file identified by mFileId, with open, share, rename, delete
 * and info actions.
 */
public class MenuFileActivity extends MenuBase implements View.OnClickListener {

	/**
	 * Set from the MediaStore row in init and read later by the click actions; they stay null or
	 * zero when the query returns no row.
	 */
	private String data, title;
	private long dateAdded, size, width, height;
	private String mimeType, bucketName;
	private TextView mClose, mRenameTextView, mDeleteTextView, mShare;



	/**
	 * requestWindowFeature has to run before setContentView, and the layout has to be set before
	 * init, because init looks up the detail views by id.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_menu_files);
		super.onCreate(savedInstanceState);

		mClose = (TextView) findViewById(R.id.close);
		mShare = (TextView) findViewById(R.id.share);
		
		init();
		mRenameTextView = (TextView) findViewById(R.id.rename);
		mDeleteTextView = (TextView) findViewById(R.id.delete);
	
		mShare.setOnClickListener(this);
		mClose.setOnClickListener(this);
		mRenameTextView.setOnClickListener(this);
		mDeleteTextView.setOnClickListener(this);
		findViewById(R.id.open).setOnClickListener(this);
		findViewById(R.id.openInner).setOnClickListener(this);
		findViewById(R.id.info).setOnClickListener(this);
	}

	

	private void init() {

		// The file id is appended to the external Files content URI, so the query returns at most
		// that one row.
		Uri uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), Integer.valueOf(mFileId));
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);

	if(cursor!=null){
		if (cursor.moveToFirst()) {
			title = cursor.getString(cursor
					.getColumnIndex(MediaStore.MediaColumns.TITLE));
			data = cursor.getString(cursor
					.getColumnIndex(MediaStore.MediaColumns.DATA));
			mimeType = cursor.getString(cursor
					.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));

			bucketName = cursor.getString(cursor
					.getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME));
			dateAdded = cursor.getLong(cursor
					.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED));
			size = cursor.getLong(cursor
					.getColumnIndex(MediaStore.MediaColumns.SIZE));
			Log.i("MenuActivity", title + "");
			Log.i("MenuActivity", mimeType + "");
			Log.i("MenuActivity", dateAdded + "");
			Log.i("MenuActivity", bucketName + "");
			Log.i("MenuActivity", width + "");
			Log.i("MenuActivity", height + "");

			TextView titleTextView = (TextView) findViewById(R.id.title);
			titleTextView.setText(title);

			// A missing or empty MIME type is shown as "?", and that same value is passed to the
			// thumbnail lookup.
			if (TextUtils.isEmpty(mimeType)) {
				mimeType = "?";
			}

			TextView mimeTypeTextView = (TextView) findViewById(R.id.mimeType);

			String typeStr = MyUtils.getBoldStringNoSmicolumn(getString(R.string.type)) + "  "
					+ mimeType;
			// Each info line goes into mInfoSB as HTML ending in <br>; the info action shows the
			// collected lines later.
			mInfoSB.append(typeStr).append("<br>");

			mimeTypeTextView.setText(Html.fromHtml(typeStr));

			
			TextView dateAddedTextView = (TextView) findViewById(R.id.date_added);
			// MediaStore stores DATE_ADDED in seconds; MyUtils.getDateString formats it with the
			// yyyy-MM-dd pattern.
			String dateAddedStr = MyUtils.getBoldStringNoSmicolumn(getString(R.string.date_added))
					+ "  " + MyUtils.getDateString(dateAdded, "yyyy-MM-dd");
			dateAddedTextView.setText(Html.fromHtml(dateAddedStr));
			mInfoSB.append(dateAddedStr).append("<br>");

		
			TextView sizeTextView = (TextView) findViewById(R.id.size);
			String sizeStr = MyUtils.getBoldStringNoSmicolumn(getString(R.string.size))
					+ "  " + MyUtils.getFileSizeString(size);
			sizeTextView.setText(Html.fromHtml(sizeStr));
			mInfoSB.append(sizeStr).append("<br>");
			
			ImageView imageView =(ImageView)findViewById(R.id.image);

			// extension taken from the file path; unknown or overly long ones show as "?"
			String ext = "";
			try{
			// For /sdcard/docs/notes.txt this yields txt. With no dot, lastIndexOf gives -1, so
			// the whole path is taken, and that is longer than four characters in most cases. A
			// null path throws, the exception is swallowed and ext stays empty. A five-letter
			// extension such as xhtml also becomes "?".
			ext = data.substring(data.lastIndexOf(".") + 1, data.length());
			}catch(Exception e){}
			if(TextUtils.isEmpty(ext)||ext.length()>4){
				ext="?";
			}
			
			
			// No extension TextView is passed, so only the icon is set; "?" gets the generic file
			// icon.
			mMyImageUtil.setThumbDocument(data, imageView, ext, null, mimeType);
			
			// The view with the resolution id is reused to show the file extension.
			TextView resolutionTextView = (TextView) findViewById(R.id.resolution);
			String extensionStr = MyUtils.getBoldStringNoSmicolumn(getString(R.string.file_extension))
					+ "  " + ext;
			resolutionTextView.setText(Html.fromHtml(extensionStr));
			mInfoSB.append(extensionStr).append("<br>");

			
		}
		// Runs whether or not a row was found, so the cursor is closed on both paths.
		cursor.close();
	}
		
		
	}

	/**
	 * Open, openInner and share do nothing when init loaded no path. Every action reads the fields
	 * that init filled.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.openInner:

			if (!TextUtils.isEmpty(data)) {
				// The screen closes only after the path has been handed to MyUtils.openTxt.
				MyUtils.openTxt(this, title, data);
				finish();
			}
			break;

		case R.id.open:
			openByAnotherProgramm(data);

			break;
		case R.id.share:
			share();

			break;
		case R.id.rename:
			renameMedia(title, data);

			break;
		case R.id.delete:

			deleteMedia(title, data);

			break;
		case R.id.info:
			showInfo(title, data, mInfoSB.toString());
			break;
		case R.id.close:
			finish();
			break;
		default:
			break;
		}

	}

		

	/**
	 * Hands the path to MyUtils.openFile with an empty title and then finishes; an empty path
	 * leaves the screen open.
	 */
	protected void openByAnotherProgramm(String data) {
		if (!TextUtils.isEmpty(data)) {
			MyUtils.openFile(this, "",  data);
			finish();
		}
	}

	private void share() {
		// Without a path there is nothing to share, as with open.
		if (TextUtils.isEmpty(data)) {
			return;
		}
		Intent share = new Intent(Intent.ACTION_SEND);
		Uri fileUri = Uri.fromFile(new File(data));
		// The type is guessed from the extension in the file name; for example, .html gives
		// text/html.
		String type = URLConnection.guessContentTypeFromName(fileUri.toString());
		// A type that the name does not tell is sent as any type.
		share.setType(type != null ? type : "*/*");

		// The stream extra is a file URI built from the raw path.
		share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + data));
		// When MyUtils.isCanLaunchIntent rejects the intent, a short toast is shown in place of
		// the chooser.
		if (MyUtils.isCanLaunchIntent(this, share)) {
			startActivity(Intent.createChooser(share,
					getResources().getString(R.string.share)));
		} else {
			Toast.makeText(this, R.string.cannot_share, Toast.LENGTH_SHORT)
					.show();
		}
	}
}
