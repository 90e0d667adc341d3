/*
 * Chooses a document icon from a file extension. It matches txt, htm, html and xml without regard
 * to case and falls back to a generic file icon for anything else. A given extension TextView is
 * hidden first and is shown with the extension text only when that extension has no icon of its
 * own.
 */
package com.meldatec.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ch.backfire.search.R;

public class MyImageUtil {
	private Context mContext;

	public MyImageUtil(Context ctx) {
		mContext = ctx;
	}

	public void setThumbDocument(String document, ImageView imageView, String ext, TextView extTextView, String mimeType) {

		if (extTextView != null) {
			extTextView.setVisibility(View.GONE);
		}
		int id = R.drawable.ic_file;
		
	
		if (!TextUtils.isEmpty(ext)) {
			if (ext.equalsIgnoreCase("txt")) {
				id = R.drawable.txt2;
			
			} else if (ext.equalsIgnoreCase("htm") || ext.equalsIgnoreCase("html")) {
				id = R.drawable.html9;
			} else if (ext.equalsIgnoreCase("xml")) {
				id = R.drawable.xml5;
				
			}else if (extTextView != null) {
				// no dedicated icon: show the extension as text instead
				extTextView.setVisibility(View.VISIBLE);
				extTextView.setText(ext);
			}
			
		}
		
		
		imageView.setImageResource(id);
		


	}

}
