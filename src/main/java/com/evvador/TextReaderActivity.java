/*
 * Shows a text file, or a text passed in the intent, in one TextView, either as HTML markup joined
 * with <br> or as raw text, with optional line numbers and a bolded search term. onCreate reads
 * the preferences and extras, checks the file and queues initText on a single-thread executor.
 * initText and initTextPagination build the string on that worker and post every view change
 * through mHandler. Texts over 20,000 characters and 200 lines are split into five pages, picked
 * with the five page views through initPagination, which refuses clicks while isExecutin is set.
 * The settings dialog saves color, size and display flags and reruns initText when a flag changed;
 * share sends either the last clipboard text or the whole text.
 */
package com.evvador;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvador.color.AmbilWarnaDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.IOUtils;

public class TextReaderActivity extends Activity implements View.OnClickListener {
	/**
	 * Keys for the intent extras; EXTRA_LINE carries a line number as text, shown in the title and
	 * parsed in initText to pick the page that holds it.
	 */
	public static final String EXTRA_CONTENT = "EXTRA_CONTENT";
	public static final String EXTRA_HIGHLIGHT = "EXTRA_HIGHLIGHT";
	public static final String EXTRA_LINE = "EXTRA_LINE";
	public static final String EXTRA_QUERY = "EXTRA_QUERY";
	public static final String EXTRA_PATH = "EXTRA_PATH";
	public static final String EXTRA_TITLE = "EXTRA_TITLE";
	
	/**
	 * Keys of the global preferences written by the settings dialog on OK and read back in
	 * onCreate.
	 */
	public static final String PREF_READER_COLOR = "PREF_READER_COLOR";
	public static final String PREF_READER_SIZE = "PREF_READER_SIZE";
	public static final String PREF_READER_RAW_TEXT = "PREF_READER_RAW_TEXT";
	public static final String PREF_READER_LINE_NUMBER = "PREF_READER_LINE_NUMBER";
	
	/**
	 * The seek bar position is stored apart from the size because size is progress + 10, so the
	 * default position 4 matches the default size 14.
	 */
	protected static final String PREF_READER_SIZE_PROGRESS = "PREF_READER_SIZE_PROGRESS";
	
	protected TextView mContent;
	protected String mContentText;
	/**
	 * The string handed to the view; it starts as the plain text and is replaced by the joined and
	 * highlighted markup.
	 */
	protected volatile String mContentTextReplace;
	/**
	 * The complete loaded text; once it is non-empty initText skips the file, and share sends it
	 * when no clipboard text is held.
	 */
	protected volatile String mContentTextFull;
	/**
	 * Term to bold; initText strips <B> markers from it, and it is used as a regular expression in
	 * replaceAll.
	 */
	protected volatile String mContentHighlight;
	protected String mPageLine;
	
	protected volatile boolean isPaginationMode;
	
	protected String mFilename;
	protected volatile File mFile;
	protected String mTitle;
	
	/**
	 * Set while initText or initTextPagination runs on the worker and read on the UI thread by
	 * initPagination, hence volatile.
	 */
	protected volatile boolean isExecutin;
	
	protected ProgressBar mProgress;
	
	protected LinearLayout mPagination;
	protected TextView mOne, mTwo, mThree, mFour, mFive;
	
	/**
	 * Page from 1 to 5; initTextPagination reads it to color the page views.
	 */
	protected int mCurrentPage = 1;
	/**
	 * One entry per line of the split text, filled only for a paged text.
	 */
	protected ArrayList<String> mContentMap = new ArrayList<String>();
	
	protected Handler mHandler;
	protected ExecutorService mExecutor;
	protected ClipboardManager manager;
	protected ClipBoardText clipBoard;
	
	/**
	 * Pending values of the settings dialog; they only reach mReaderSize, mReaderColor and the
	 * preferences when OK is pressed.
	 */
	protected int newTextColor, newTextSize, mReaderSize, newTextSizeProgress;
	protected int mReaderColor;
	
	private volatile boolean isRawText, isLineNumber;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_reader);
		
		isRawText = MyUtils.getGlobalPrefBoolean(this, PREF_READER_RAW_TEXT, false);
		isLineNumber = MyUtils.getGlobalPrefBoolean(this, PREF_READER_LINE_NUMBER, false);
		mReaderColor = MyUtils.getGlobalPrefInt(this, PREF_READER_COLOR, getResources().getColor(R.color.gray_dark));
		mReaderSize = MyUtils.getGlobalPrefInt(this, PREF_READER_SIZE, 14);
		newTextSizeProgress = MyUtils.getGlobalPrefInt(this, PREF_READER_SIZE_PROGRESS, 4);
		
		Intent i = getIntent();
		mContentText = i.getStringExtra(EXTRA_CONTENT);
		mPageLine = i.getStringExtra(EXTRA_LINE);
		mContentHighlight = i.getStringExtra(EXTRA_HIGHLIGHT);
		
		mFilename = i.getStringExtra(EXTRA_PATH);
		mTitle = i.getStringExtra(EXTRA_TITLE);
		// A title missing from the intent is the last path segment, so "/data/notes.txt" gives
		// "notes.txt"; a name without a separator gives lastIndexOf -1, so the whole name is kept.
		if (TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(mFilename)) {
			 mTitle = mFilename.substring(mFilename.lastIndexOf(File.separator)+1, mFilename.length());
		}
		
		mContent = (TextView) findViewById(R.id.content);
		
		mProgress = (ProgressBar) findViewById(R.id.progress);
		
		mOne = (TextView) findViewById(R.id.one);
		mTwo = (TextView) findViewById(R.id.two);
		mThree = (TextView) findViewById(R.id.three);
		mFour = (TextView) findViewById(R.id.four);
		mFive = (TextView) findViewById(R.id.five);
		
		mFour.setOnClickListener(this);
		mFive.setOnClickListener(this);
		mThree.setOnClickListener(this);
		mTwo.setOnClickListener(this);
		mOne.setOnClickListener(this);
		
		mPagination = (LinearLayout) findViewById(R.id.pagination);
		
		mHandler = new Handler();
		mExecutor = Executors.newSingleThreadExecutor();
		
		// A text handed in with content() and no path is shown as it is: initText reads no file
		// once mContentTextFull is set.
		if (TextUtils.isEmpty(mFilename) && !TextUtils.isEmpty(mContentText)) {
			mContentTextFull = mContentText;
		} else {
			mFile = new File(mFilename);
			// A missing or unreadable file ends the activity before any load is queued.
			if (!mFile.exists()) {
				Toast.makeText(this, getString(R.string.cannot_find_file) + "\n" + mFilename, Toast.LENGTH_SHORT).show();
				finish();
				return;
			} 
			if (!mFile.canRead()) {
				Toast.makeText(this, getString(R.string.cannot_read_file) + "\n" + mFilename, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		}
		
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(mTitle);
			// With a line extra of "42" the title reads "(42) notes.txt".
			if (TextUtils.isEmpty(mPageLine)) {
				actionBar.setTitle(mTitle);
			} else {
				actionBar.setTitle("(" + mPageLine+ ") "  + mTitle);
			}
		}
		
		mContent.setTextSize(mReaderSize);
		mContent.setTextColor(mReaderColor);
		
		// Loading and markup building run on the worker so a large file does not block the UI
		// thread.
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				initText(true);
			}
		});
		
	}
	
	@Override
	protected void onDestroy() {
		// shutdownNow stops queued loads and page switches; the clipboard listener from
		// initClipText is removed so it does not outlive the activity.
		mExecutor.shutdownNow();
		if (clipBoard != null) {
			manager.removePrimaryClipChangedListener(clipBoard);
		}
		super.onDestroy();
	}
	
	protected void showText(final int text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Runs on the executor thread, from onCreate and the settings, and all view changes go through
	 * mHandler. The file is read only while mContentTextFull is empty, so a later call reuses the
	 * loaded text and only rebuilds the markup.
	 */
	protected void initText(boolean isFirstCall) {
		isExecutin = true;
		StringBuilder sb = new StringBuilder();
		FileInputStream inStream = null;
		try {
			if (TextUtils.isEmpty(mContentTextFull)) {
				inStream = new FileInputStream(mFile);
				// A null encoding falls back to the platform default charset of IOUtils.toString.
				String enc = MyUtils.getEncodeing(mFile);
				if (enc != null) {
					mContentText = IOUtils.toString(inStream, enc);
				} else {
					mContentText = IOUtils.toString(inStream);
				}
			}
			// An empty file, or a read that produced nothing, ends the activity on the UI thread.
			if (TextUtils.isEmpty(mContentText)) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mProgress.setVisibility(View.GONE);
						showText(R.string.cannot_read_file);
						finish();
					}
				});
				return;
			}
			mContentTextFull = mContentText;
			mContentTextReplace = mContentText;
			int length = mContentTextFull.length();
			
			
			try {
				if (!TextUtils.isEmpty(mContentHighlight)) {
					// The highlight may come with <B> tags; stripping them lets the bare term
					// match the text.
					mContentHighlight = mContentHighlight.replaceAll("<B>", "").replaceAll("</B>", "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// split drops trailing empty lines, and a "\r" stays at the end of each line of a CRLF
			// text.
			String[] lines = mContentTextReplace.split("\n");
			// Large texts are shown in five pages
			if (length > 20*1000 && lines.length > 200) {
				try {
					mContentMap.clear();
					for (int position = 0; position < lines.length; position++) {
						String line = lines[position];
						mContentMap.add(line);
					}
					// -1 means no target line; a non-numeric extra leaves it at -1, so page 1 is
					// shown.
					int pgLine = -1;
					if (mPageLine != null) {
						try {
							pgLine = Integer.valueOf(mPageLine);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					mCurrentPage = 1;
					// Starts at page 1 and lets initTextPagination move forward to the page
					// holding pgLine.
					initTextPagination(1, pgLine);
					isPaginationMode = true;
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							initClipText();
							if (!TextUtils.isEmpty(mContentHighlight)) {
				    			invalidateOptionsMenu();
				    		}
						}
					});
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Html.fromHtml treats newlines as plain whitespace, so HTML mode needs <br> to keep
			// the lines apart.
			String separator;
			if (isRawText) {
				separator = "\n";
			} else {
				separator = "<br>";
			}
			if (isLineNumber) {
				for (int position = 0; position < lines.length; position++) {
					String line = lines[position];
					// Line numbers are 1-based, e.g. the third line becomes "3\t\t" followed by
					// the line.
					String res = (position+1)+"\t\t"+line;
					sb.append(res).append(separator);
				}
			} else {
				for (int position = 0; position < lines.length; position++) {
					String line = lines[position];
					sb.append(line).append(separator);
				}
			}
			
			mContentTextReplace = sb.toString();
			if (!TextUtils.isEmpty(mContentTextReplace) && !TextUtils.isEmpty(mContentHighlight)) {
				// Tags are added only in HTML mode; a pattern that fails to compile falls back to
				// the unhighlighted markup.
				if (!isRawText) {
					try {
						mContentTextReplace = mContentTextReplace.replaceAll(mContentHighlight, "<b>" + 
								mContentHighlight + "</b>");
					} catch (Exception e) {
						e.printStackTrace();
						mContentTextReplace = sb.toString();
					}
				}
			}
			// View changes are posted because this method runs on the worker thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mProgress.setVisibility(View.GONE);
					if (isRawText) {
						mContent.setText(mContentTextReplace);
					} else {
						mContent.setText(Html.fromHtml(mContentTextReplace));
					}
					initClipText();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mProgress.setVisibility(View.GONE);
					showText(R.string.cannot_read_file);
					finish();
				}
			});
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		isExecutin = false;
		
	}
	
	/**
	 * pos is the page from 1 to 5; position is a 1-based line to show and highlight, or -1 for
	 * none.
	 */
	protected void initTextPagination(final int pos, int position) {
		isExecutin = true;
		StringBuilder sb = new StringBuilder();
		try {
			int count = mContentMap.size();
			// Each page has count / 5 lines and page 5 also takes the remainder: 1003 lines give
			// 200 per page, page 1 covers indexes 0 to 199 and page 5 covers 800 to 1002.
			int total = count / 5;
			
			int from = total*(pos-1);
			int to = pos == 5 ? count : from+total;
			
			// Move forward to the page that contains the requested line; a line past the end stays
			// on page 5
			if (position > 0) {
				int i = 1;
				do {
					if (position > from && position <= to) {
						break;
					}
					int page = i + pos;
					from = total*(page-1);
					to = page == 5 ? count : from+total;
					i++;
					mCurrentPage = i;
				} while (i < 5);
			}
			
			Log.i("initTextPagination()", count + " " + total + " " + from + " " + to + " " + pos);
			for (int i = from; i < to; i++) {
				String line = mContentMap.get(i);
				// Only the target line is highlighted; a pattern that fails to compile leaves it
				// plain.
				if (i+1 == position) {
					if (!TextUtils.isEmpty(mContentHighlight) && !TextUtils.isEmpty(line)) {
		    			try {
							line = line.replaceAll(mContentHighlight, "<b>" + 
									mContentHighlight + "</b>");
						} catch (Exception e) {
							e.printStackTrace();
						}
		    		}
				}
				String separator;
				if (isRawText) {
					separator = "\n";
				} else {
					separator = "<br>";
				}
				if (isLineNumber) {
					// Numbers use the index in the whole text, so page 2 of 1003 lines starts at
					// 201.
					String res = (i+1)+"\t\t"+line;
					sb.append(res).append(separator);
				} else {
					sb.append(line + separator);
				}
				
			}
			// The current page view turns blue and the others dark gray, then the page text
			// replaces the view content.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					switch (mCurrentPage) {
						case 1:
							mOne.setTextColor(Color.BLUE);
							mTwo.setTextColor(Color.DKGRAY);
							mThree.setTextColor(Color.DKGRAY);
							mFour.setTextColor(Color.DKGRAY);
							mFive.setTextColor(Color.DKGRAY);
							break;
						case 2:
							mTwo.setTextColor(Color.BLUE);
							mOne.setTextColor(Color.DKGRAY);
							mThree.setTextColor(Color.DKGRAY);
							mFour.setTextColor(Color.DKGRAY);
							mFive.setTextColor(Color.DKGRAY);
							break;
						case 3:
							mTwo.setTextColor(Color.DKGRAY);
							mOne.setTextColor(Color.DKGRAY);
							mThree.setTextColor(Color.BLUE);
							mFour.setTextColor(Color.DKGRAY);
							mFive.setTextColor(Color.DKGRAY);
							break;
						case 4:
							mTwo.setTextColor(Color.DKGRAY);
							mOne.setTextColor(Color.DKGRAY);
							mThree.setTextColor(Color.DKGRAY);
							mFour.setTextColor(Color.BLUE);
							mFive.setTextColor(Color.DKGRAY);
							break;
						case 5:
							mTwo.setTextColor(Color.DKGRAY);
							mOne.setTextColor(Color.DKGRAY);
							mThree.setTextColor(Color.DKGRAY);
							mFour.setTextColor(Color.DKGRAY);
							mFive.setTextColor(Color.BLUE);
							break;

						default:
							break;
					}
					mPagination.setVisibility(View.VISIBLE);
					mProgress.setVisibility(View.GONE);
					if (isRawText) {
						mContent.setText(sb.toString());
					} else {
						mContent.setText(Html.fromHtml(sb.toString()));
					}
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mProgress.setVisibility(View.GONE);
					mPagination.setVisibility(View.VISIBLE);
					showText(R.string.cannot_read_file);
					finish();
				}
			});
		} 
		isExecutin = false;
		
	}
	
	/**
	 * Each call replaces the listener of the previous one, and clipBoard then points to the newest one.
	 */
	protected void initClipText() {
		// The listener lets share send a selection the user copied from the reader instead of the
		// whole text.
		manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		if (clipBoard != null) {
			manager.removePrimaryClipChangedListener(clipBoard);
		}
		manager.addPrimaryClipChangedListener(clipBoard = new ClipBoardText(manager));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_file, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menuSettingReader) {
			showSettings();
		} else if (id == R.id.menuShare) {
			share();
		} else if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void showSettings() {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_settings_reader, null);

		final Activity activity = this;
		final RelativeLayout colorPicker = (RelativeLayout) view.findViewById(R.id.colorPicker);
		SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);
		final CheckBox checkBoxRawText = (CheckBox) view.findViewById(R.id.checkboxRawText);
		final CheckBox checkBoxLineNumber = (CheckBox) view.findViewById(R.id.checkboxLineNumber);
		
		checkBoxRawText.setChecked(isRawText);
		checkBoxLineNumber.setChecked(isLineNumber);
		
		final TextView text = (TextView) view.findViewById(R.id.text);
		
		// The pending values start from the current ones, so OK without changes stores the same
		// color and size.
		newTextSize = mReaderSize;
		newTextColor = mReaderColor;
		
		colorPicker.setBackgroundColor(mReaderColor);
		text.setTextColor(mReaderColor);
		
		colorPicker.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The picker opens with the saved color; OK only stores a pending color and
				// previews it on the swatch and sample text.
				AmbilWarnaDialog dialog = new AmbilWarnaDialog(activity, mReaderColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
				    @Override
				    public void onOk(AmbilWarnaDialog dialog, int color) {
				        newTextColor = color;
				        colorPicker.setBackgroundColor(color);
				        text.setTextColor(newTextColor);
				    }
				    @Override
				    public void onCancel(AmbilWarnaDialog dialog) {}
				});
				dialog.show();
			}
		});

		
		// Positions 0 to 10 map to sizes 10 to 20 through progress + 10.
		seekBar.setMax(10);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				newTextSize = progress+10;
				newTextSizeProgress = progress;
				text.setTextSize(newTextSize);
			}
		});
		// Set after attaching the listener, so a nonzero saved position also fills newTextSize and
		// sizes the preview through onProgressChanged.
		seekBar.setProgress(newTextSizeProgress);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.settings);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MyUtils.putGlobalPrefInt(activity, PREF_READER_COLOR, newTextColor);
				MyUtils.putGlobalPrefInt(activity, PREF_READER_SIZE, newTextSize);
				MyUtils.putGlobalPrefInt(activity, PREF_READER_SIZE_PROGRESS, newTextSizeProgress);
				// Only a change of the raw-text or line-number flag needs new markup; color and
				// size are applied straight to the view below.
				boolean isRefresh = !(isRawText == checkBoxRawText.isChecked()) ||
						!(isLineNumber == checkBoxLineNumber.isChecked()); 
				
				isRawText = checkBoxRawText.isChecked();
				isLineNumber = checkBoxLineNumber.isChecked();
				
				MyUtils.putGlobalPrefBoolean(activity, PREF_READER_RAW_TEXT, isRawText);
				MyUtils.putGlobalPrefBoolean(activity, PREF_READER_LINE_NUMBER, isLineNumber);
				
				mReaderSize = newTextSize;
				mReaderColor = newTextColor;
				
				mContent.setTextSize(newTextSize);
				mContent.setTextColor(newTextColor);
				
				if (isRefresh) {
					// Rebuilds from the loaded text without rereading the file, because
					// mContentTextFull is already set. It runs on the worker, after any load or
					// page switch still there.
					mExecutor.execute(new Runnable() {
						@Override
						public void run() {
							initText(false);
						}
					});
				}
			}
		});
		builder.setNegativeButton(R.string.cancel,  new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog ad = builder.create();
		// The inflated settings view becomes the dialog body before it is shown.
		ad.setView(view);
		ad.show();

	}
	
	/**
	 * Holds the text of the latest primary clip seen after registration, for share to send.
	 */
	class ClipBoardText implements ClipboardManager.OnPrimaryClipChangedListener {
		private String clipText;
		private ClipboardManager manager;
		public ClipBoardText(ClipboardManager manager) {
			this.manager = manager;
		}
		public String clipText() {
			return clipText;
		}
		/**
		 * Replaces the clipboard with an empty clip and forgets the text, so the next share
		 * without a new copy sends the whole text.
		 */
		public void resetText() {
			ClipData clip = ClipData.newPlainText("", "");
			manager.setPrimaryClip(clip);
			clipText = null;
		}
		@Override
		public void onPrimaryClipChanged() {
			// Only the first item of the new clip is read; a clip without text leaves none.
			CharSequence text = manager.getPrimaryClip().getItemAt(0).getText();
			clipText = text == null ? null : text.toString();
		}
	}

	/**
	 * On API 19 and above the path goes to MediaScannerConnection; older versions get an
	 * ACTION_MEDIA_MOUNTED broadcast with a file URI.
	 */
	protected void scanFile(Context ctx, File file) {
		String path = file.getAbsolutePath();
		if(Build.VERSION.SDK_INT >= 19){
			MediaScannerConnection.scanFile(ctx, new String[]{path}, null, null);
		} else{
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"+ path)));
		}
	}
	/**
	 * Prefers a non-empty clipboard text over the whole text, and clears the clipboard once it is
	 * used.
	 */
	protected void share() {
		String txt = mContentTextFull;
		if (clipBoard != null) {
			String clip = clipBoard.clipText();
			if (!TextUtils.isEmpty(clip)) {
				txt = clip;
				clipBoard.resetText();
			}
		}
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, txt);
		startActivity(Intent.createChooser(shareIntent, ""));
		
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.one) {
			initPagination(1);
		} else if (id == R.id.two) {
			initPagination(2);
		} else if (id == R.id.three) {
			initPagination(3);
		} else if (id == R.id.four) {
			initPagination(4);
		} else if (id == R.id.five) {
			initPagination(5);
		}
	}
	
	protected void initPagination(final int page) {
		// A page switch is refused while a load or another page build is still running on the
		// worker.
		if (isExecutin) {
			Toast.makeText(this, R.string.please_wait, Toast.LENGTH_SHORT).show();
			return;
		}
		mContent.setText("");
		mProgress.setVisibility(View.VISIBLE);
		// Set on the UI thread before the build, with no target line, so initTextPagination
		// renders exactly this page and colors its view.
		mCurrentPage = page;
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				initTextPagination(page, -1);
			}
		});
		
	}
	
}
