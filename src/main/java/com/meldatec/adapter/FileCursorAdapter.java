/*
 * Binds media-store file rows to list items and opens a menu for a single file. The parent class
 * fills the columns mapped in the constructor. bindView then reads id, title, path, MIME type and
 * size by column name, shows the size and a thumbnail, and stores the file id on the row's menu
 * button. onClick reads that id back and starts MenuFileActivity with it.
 */
package com.meldatec.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore.MediaColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import ch.backfire.search.R;

import com.meldatec.settings.MyApp;
import com.meldatec.submenu.MenuFileActivity;
import com.meldatec.utils.MyImageUtil;
import com.meldatec.utils.MyUtils;

public class FileCursorAdapter extends SimpleCursorAdapter implements
		OnClickListener {
	private Context mContext;
	protected LayoutInflater mInflater;
	private int row;
	private MyImageUtil mMyImageUtil;

	public FileCursorAdapter(Context context, int row, Cursor c,
			String[] uiBindFrom, int[] uiBindTo) {
		// Flags 0 registers no content observer and turns off auto-requery, so new data arrives
		// only when a cursor is swapped or changed in.
		super(context, row, c, uiBindFrom, uiBindTo, 0);
		this.row = row;
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		mMyImageUtil = MyApp.getInstance().getMyImageUtil();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menuButton:
			// Tag is the file id
			String fileId = (String) v.getTag();
			mContext.startActivity(new Intent(mContext, MenuFileActivity.class)
					.putExtra("id", fileId));
			break;

		}

	}

	@Override
	public void bindView(View row, Context context, Cursor cursor) {
		// The superclass call fills the from/to bindings first, and everything below adds to that
		// same row.
		super.bindView(row, context, cursor);
		TextView titleText = (TextView) row.findViewById(R.id.title);

		TextView timeText = (TextView) row.findViewById(R.id.time);
		TextView typeText = (TextView) row.findViewById(R.id.type);
		// Get file properties
		String id = cursor.getString(cursor
				.getColumnIndex(MediaColumns._ID));
		String title = cursor.getString(cursor
				.getColumnIndex(MediaColumns.TITLE));
		String path = cursor.getString(cursor
				.getColumnIndex(MediaColumns.DATA));
		String mimeType = cursor.getString(cursor
				.getColumnIndex(MediaColumns.MIME_TYPE));

		long size = cursor.getLong(cursor
				.getColumnIndex(MediaColumns.SIZE));

		titleText.setText(title);
		// The view with id time receives the formatted file size.
		timeText.setText(MyUtils.getFileSizeString(size));
		String type = "";
		try{
		// Takes the text after the last dot, so "a.b.pdf" gives "pdf". A path with no dot gives
		// the whole path, because lastIndexOf returns -1 and the start becomes 0. A null path
		// throws, which leaves type empty.
		type = path.substring(path.lastIndexOf(".") + 1,
				path.length());
		}catch (Exception e) {
		}
		
		
		// Show thumbnail image
		final ImageView thumbView = (ImageView) row.findViewById(R.id.image);

		// call the image loading manager
		mMyImageUtil.setThumbDocument(path, thumbView, type, typeText, mimeType);
		

		// This adapter is the one listener for every row, so the tag set here is the only thing
		// that tells onClick which file was pressed. It is reset on each bind because rows are
		// recycled.
		ImageButton menuButton = (ImageButton) row.findViewById(R.id.menuButton);
		menuButton.setTag(id);
		menuButton.setOnClickListener(this);

	}

}
