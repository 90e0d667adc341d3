/*
 * Fluent builder that collects title, path, content, highlight and line strings and, on open(),
 * passes them as extras to TextReaderActivity; setters run in any order, each returns the same
 * instance, and unset fields travel as null extras.
 */
package com.evvador;

import android.content.Context;
import android.content.Intent;

/**
 * Android Text File Reader Library
 */
public class TextReader {

	private final Context mContext;
	private String mTitle;
	private String mPath;
	private String mContent;
	private String mHighlight;
	private String mLine;

	public TextReader(final Context context) {
		// Only the application context is kept, and starting an activity from it requires
		// FLAG_ACTIVITY_NEW_TASK in open().
		mContext = context.getApplicationContext();
	}

	public static TextReader context(final Context context) {
		return new TextReader(context);
	}

	public TextReader title(final String title) {
		mTitle = title;
		return this;
	}

	public TextReader path(final String path) {
		mPath = path;
		return this;
	}

	public TextReader content(final String content) {
		mContent = content;
		return this;
	}

	public TextReader highlight(final String highlight) {
		mHighlight = highlight;
		return this;
	}

	public TextReader line(final String line) {
		mLine = line;
		return this;
	}

	/**
	 * CLEAR_TOP finishes any activities above an existing TextReaderActivity in its task rather
	 * than stacking another.
	 */
	public TextReader open() {
		mContext.startActivity(new Intent(mContext, TextReaderActivity.class)
				.putExtra(TextReaderActivity.EXTRA_TITLE, mTitle)
				.putExtra(TextReaderActivity.EXTRA_CONTENT, mContent)
				.putExtra(TextReaderActivity.EXTRA_PATH, mPath)
				.putExtra(TextReaderActivity.EXTRA_HIGHLIGHT, mHighlight)
				.putExtra(TextReaderActivity.EXTRA_LINE, mLine)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
		return this;
	}
}
