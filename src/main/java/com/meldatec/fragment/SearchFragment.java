/*
 * Runs the search screen: the user types or speaks a query, picks a search type, a result limit
 * and an optional book, and performSearch packs these into SearchParameters and starts
 * SearchActivity together with mBooksList. The three spinner listeners keep mType, mMaxResult and
 * mFilterBook current, and the type and limit positions are saved to preferences so each new view
 * restores them. mBooksList is rebuilt by initSpinnerFilterBooks from the scanned-books table of
 * MyProvider, and it gates searching: while it is empty, a search opens showAddScanningBook, where
 * the user ticks unscanned files to start ScanningTextFilesService. The service reports back
 * through broadcasts, and mScanReceiver turns them into progress updates, toasts and a refreshed
 * book filter; it is registered in onCreateView and unregistered in onDestroy.
 */
package com.meldatec.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FilterQueryProvider;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.SimpleCursorAdapter.CursorToStringConverter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import ch.backfire.search.R;

import com.meldatec.activity.SearchActivity;
import com.meldatec.adapter.MultichoiseAdapter;
import com.meldatec.model.Constant;
import com.meldatec.model.FileModel;
import com.meldatec.model.MyProvider;
import com.meldatec.model.SearchParameters;
import com.meldatec.service.ScanningTextFilesService;
import com.meldatec.settings.MyApp;
import com.meldatec.utils.MySqlUtils;
import com.meldatec.utils.MyUtils;

import java.util.ArrayList;
import java.util.HashSet;

public class SearchFragment extends BaseFragment implements OnClickListener {
	private RelativeLayout mProgressContainer;
	private ProgressBar mProgressBar;
	private TextView mProgressText;
	private TextView mProgressPercentText;
	/**
	 * Built once in onCreateView with a trailing space, so the receiver can append the current
	 * file name straight after it.
	 */
	private String mScaningInProgressStr;
	/**
	 * Built with a leading space. For a progress broadcast with size 12 and name a.txt, the
	 * receiver shows "12 <items>" on the first line and "<scanning in progress> a.txt" on the
	 * second.
	 */
	private String mItemsStr;
	private TextView mStopScan;

	private ImageButton mVoiceButton;
	private ArrayAdapter<String> mAdapterType;
	private ArrayAdapter<String> mAdapterFilterBooks;
	private ArrayAdapter<String> mAdapterMaxResult;
	/**
	 * Position chosen in the type spinner, copied unchanged into SearchParameters.type.
	 */
	private int mType;
	private Spinner mTypeSpinner;
	private Spinner mMaxResultSpinner;
	private TextView mExpretionText;
	private Button mSearchButton;
	/**
	 * Name of the book chosen in the filter spinner; null stands for the all-books entry.
	 */
	private String mFilterBook;
	private Spinner mSpinnerFilterBooks;
	private AutoCompleteTextView mAutocomplete;
	/**
	 * Result limit mapped from the max-result spinner position. It stays 0 until that spinner's
	 * listener first fires.
	 */
	private int mMaxResult;

	/**
	 * Matches only the service's main broadcast action; the receiver then tells the kinds of
	 * message apart by the EXTRA_ACTION extra.
	 */
	private IntentFilter mBroadcastFilterUpdate = new IntentFilter(
			ScanningTextFilesService.BROADCAST_MAIN);
	private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getStringExtra(Constant.EXTRA_ACTION);

			// Every update is skipped while the progress container has not been found.
			if (mProgressContainer != null) {
				if (ScanningTextFilesService.ACTION_SCAN_DONE.equals(action)) {
					mProgressContainer.setVisibility(View.GONE);
					Toast.makeText(context, R.string.scanning_complete,
							Toast.LENGTH_SHORT).show();
					// Refreshes the book filter so that newly scanned books appear and
					// performSearch no longer finds mBooksList empty.
					initSpinnerFilterBooks();

				} else if (ScanningTextFilesService.ACTION_SCAN_ABORT.equals(action)) {
					mProgressContainer.setVisibility(View.GONE);
					String text = intent
							.getStringExtra(Constant.EXTRA_PARAM);
					// An abort may carry a detail text in EXTRA_PARAM; when present, it is shown
					// on its own line under the generic error.
					if (TextUtils.isEmpty(text)) {
						Toast.makeText(context, R.string.scanning_error,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								context,
								getString(R.string.scanning_error) + "\n"
										+ text, Toast.LENGTH_SHORT).show();
					}

				} else if (ScanningTextFilesService.ACTION_SCAN_ITEM_IN_PROGRESS.equals(action)) {
					String name = intent.getStringExtra(Constant.EXTRA_NAME);
					// A missing percent reads as 1 and a missing size as 0; the same percent
					// drives both the label and the bar.
					int percent = intent.getIntExtra(Constant.EXTRA_PERCENT, 1);
					int size = intent.getIntExtra(Constant.EXTRA_SIZE, 0);
					String str = size + mItemsStr + "\n" + mScaningInProgressStr
							+ name;
					mProgressText.setText(str);
					mProgressPercentText.setText(percent + "%");
					mProgressBar.setProgress(percent);
					// Each progress message makes the container visible again, so it reappears
					// even if it was hidden while a scan was still sending updates.
					mProgressContainer.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	/**
	 * Holds the voice-results dialog so that its list click listener can dismiss it.
	 * showAddScanningBook declares its own local ad, which hides this field.
	 */
	private AlertDialog ad = null;
	/**
	 * Names of the scanned books, in the same order as the filter spinner but one position lower
	 * because of the all-books entry. It is handed to SearchActivity, and while it is empty a
	 * search opens the scan dialog.
	 */
	private ArrayList<String> mBooksList = new ArrayList<String>();

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreateView.
		getActivity().unregisterReceiver(mScanReceiver);
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The request code that initVoiceSearch passes to startActivityForResult.
		if (requestCode == Constant.REQUEST_VOICE_SEARCH
				&& resultCode == Activity.RESULT_OK) {

			ArrayList<String> matches = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// The recognizer can return several candidate phrases; they are listed in a dialog,
			// and tapping one fills the query field and starts a search.
			if (matches != null && matches.size() > 0) {
				Activity ctx = getActivity();
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				ListView listView = new ListView(ctx);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx,
						android.R.layout.simple_list_item_1, matches);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String query = (String) parent
								.getItemAtPosition(position);
						mAutocomplete.setText(query);
						performSearch();
						// The ad field was assigned before show, so at click time it refers to
						// this dialog.
						ad.dismiss();
					}
				});
				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
				ad = builder.create();
				// The list is set on the created dialog, not on the builder.
				ad.setView(listView);
				ad.show();
				Log.i("REQUEST_VOICE_SEARCH", matches.toString());
			} else {
				// Reached when recognition succeeded but returned no phrases.
				Toast.makeText(getActivity(), R.string.nothing_found, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_search, container,
				false);

		mScaningInProgressStr = getString(R.string.scanning_in_progress) + " ";
		mItemsStr = " " +getString(R.string.items);
		
		mProgressContainer = (RelativeLayout) rootView
				.findViewById(R.id.progressContainer);
		// When the view is recreated during a running scan, the container is shown at once; its
		// text is filled by the next progress broadcast.
		if (ScanningTextFilesService.isScanning()) {
			mProgressContainer.setVisibility(View.VISIBLE);
		}
		mProgressText = (TextView) rootView.findViewById(R.id.progressText);

		mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress);
		mProgressPercentText = (TextView) rootView
				.findViewById(R.id.progressPercentText);

		// Clicks on the container go to this fragment's onClick, whose body is empty.
		mProgressContainer.setOnClickListener(this);
		// Registered only after the progress views are found, so that the receiver can update
		// them.
		getActivity().registerReceiver(mScanReceiver,
				mBroadcastFilterUpdate);

		mSpinnerFilterBooks = (Spinner) rootView
				.findViewById(R.id.spinnerFilteBook);
		// initSearch runs first because it finds mExpretionText, which the type spinner's listener
		// writes, and mSpinnerFilterBooks must already be set for initSpinnerFilterBooks.
		init(rootView);
		return rootView;
	}

	private void initVoiceSearch(View rootView) {
		mVoiceButton = (ImageButton) rootView.findViewById(R.id.voiceButton);
		mVoiceButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
						RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.voice_search));
				// The recognized text comes back through onActivityResult under this same request
				// code.
				startActivityForResult(intent, Constant.REQUEST_VOICE_SEARCH);
			}
		});

	}

	private void init(View rootView) {
		initSearch(rootView);
		initVoiceSearch(rootView);
		initSpinnerType(rootView);
		initSpinnerMaxResult(rootView);
		initSpinnerFilterBooks();
	}

	/**
	 * Supplies autocomplete suggestions by substring match: typing cat gives the argument %cat%,
	 * which matches any name containing cat. The _id column is included because
	 * SimpleCursorAdapter needs it.
	 */
	public Cursor getCursor(CharSequence str) {
		Activity ctx = getActivity();
		String select = "name LIKE ? ";
		String[] args = { "%" + str + "%" };
		String[] projection = { BaseColumns._ID, "name" };
		Cursor cursor = ctx.getContentResolver().query(MyProvider.SEARCH_URI,
				projection, select, args, null);
		return cursor;
	}

	/**
	 * The same search launch as the private performSearch, but with the checks in the opposite
	 * order: with no scanned books the scan dialog opens even for an empty query. It does not hide
	 * the keyboard.
	 */
	public void performSearch(Activity ctx, String query) {
		if(mBooksList.isEmpty()){
			showAddScanningBook();
		}else if (TextUtils.isEmpty(query)) {
			Toast.makeText(ctx, R.string.empty_query, Toast.LENGTH_SHORT).show();
		} else {

			SearchParameters param = new SearchParameters();
			param.type = mType;
			param.filterBook = mFilterBook;
			param.maxResult = mMaxResult;
			param.query = query;
			ctx.startActivity(new Intent(ctx, SearchActivity.class)
					.putExtra(Constant.EXTRA_PARAM, param)
					.putStringArrayListExtra(Constant.EXTRA_BOOKS_LIST, mBooksList));
			// Fade animation between this screen and the results screen.
			ctx.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	}

	/**
	 * Rebuilds the book filter. Entry 0 is always the "all books" label, so every later entry sits
	 * one position after its index in mBooksList. mBooksList is cleared first so repeated
	 * rebuilds, for example after each finished scan, do not pile up duplicates, and the filter
	 * goes back to all books, as the spinner does.
	 */
	public void initSpinnerFilterBooks() {
		Activity ctx = getActivity();
		if (ctx != null) {
			ArrayList<String> data = new ArrayList<String>();
			data.add(getString(R.string.all_book));
				
			String[] projection = new String[] { "title", "data" };
			String selection = "mime = ?";
			String[] args = null;
			mBooksList.clear();
			mFilterBook = null;

			MyApp app = MyApp.getInstance();
			// The first pass reads every row of the scanned-books table, sorted by title, and
			// keeps the file-name part of the data path. For /sdcard/docs/a.txt the last slash is
			// at index 12, so the name is a.txt; a path with no slash is kept whole.
			Cursor cursor = ctx.getContentResolver().query(
					MyProvider.SCANNING_BOOKS_URI, null, null, null,
					"title");
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						String path = cursor.getString(cursor
								.getColumnIndex("data"));
						String name = path.substring(path.lastIndexOf("/") + 1,
								path.length());
						// Rows whose file name is rejected by isTextTypesScan add nothing to
						// either list.
						if(app.isTextTypesScan(name)){
							data.add(name);
							mBooksList.add(name);
						}
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
			
			// The second pass adds the title of each row this query returns, after all the file
			// names from the first pass.
			cursor = ctx.getContentResolver().query(
					MyProvider.SCANNING_BOOKS_URI, projection, selection, args,
					"title");
			if (cursor != null) {
				if (cursor.getCount() != 0) {
					if (cursor.moveToFirst()) {
						do {
							String title = cursor.getString(cursor
									.getColumnIndex("title"));
							String path = cursor.getString(cursor
									.getColumnIndex("data"));
							data.add(title);
							mBooksList.add(title);
						} while (cursor.moveToNext());
					}
				}
				cursor.close();
			}

			mAdapterFilterBooks = new ArrayAdapter<String>(ctx,
					android.R.layout.simple_spinner_item, data);
			mAdapterFilterBooks
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinnerFilterBooks.setAdapter(mAdapterFilterBooks);
			mSpinnerFilterBooks
					.setOnItemSelectedListener(new OnItemSelectedListener() {
						// Spinner calls onItemSelected once after a new adapter is set; this flag
						// skips that call, and mFilterBook was already reset to null above.
						private boolean isFirstCall = true;

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View arg1, int position, long arg3) {
							if (isFirstCall) {
								isFirstCall = false;
							} else {
								// Position 0 is the all-books label.
								if (position == 0) {
									mFilterBook = null;
								} else {
									String bookName = (String) parent
											.getItemAtPosition(position);
									mFilterBook = bookName;
								}
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
		}
	}

	private void showAddScanningBook() {
		final Activity ctx = getActivity();

		// Files not yet scanned, shown as a checkable list.
		final ArrayList<FileModel> list = MySqlUtils.getNotScanningBooks(ctx);
		View view = LayoutInflater.from(ctx).inflate(
				R.layout.dialog_add_scanning, null);
		final ListView listView = (ListView) view.findViewById(R.id.list);
		Button selectAll = (Button) view.findViewById(R.id.selectAll);
		Button deselectAll = (Button) view.findViewById(R.id.deselectAll);
		final MultichoiseAdapter adapter = new MultichoiseAdapter(ctx, list);
		listView.setAdapter(adapter);

		selectAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int count = adapter.getCount();
				for (int i = 0; i < count; i++) {
					// Passes every position from 0 to getCount() minus 1 to the adapter, then
					// redraws the rows so they show the change.
					adapter.add(i);
				}
				adapter.notifyDataSetChanged();
			}
		});

		deselectAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.clear();
				// Besides clearing the adapter, this unchecks the CheckBox of each row view
				// currently laid out; getChildCount counts only those views.
				int count = listView.getChildCount();
				for (int j = 0; j < count; j++) {
					CheckBox checkbox = (CheckBox) listView.getChildAt(j)
							.findViewById(R.id.checkbox);
					checkbox.setChecked(false);
				}
			}
		});

		final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.scanning_txt);
		// The listener is left null here and is set in onShow instead, because the builder's
		// button handler closes the dialog on every click; the replacement keeps the dialog open
		// when nothing is ticked.
		builder.setPositiveButton(R.string.start, null);
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		final AlertDialog ad = builder.create();
		ad.setView(view);
		ad.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {

				// getButton returns the button only once the dialog is shown, which is why this
				// runs inside onShow.
				Button b = ad.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						HashSet<FileModel> listSelected = adapter
								.getSelectedItems();
						if (listSelected.isEmpty()) {
							Toast.makeText(getActivity(),
									R.string.msg_choose_books,
									Toast.LENGTH_SHORT).show();
						} else {
							Log.i("|||", "ScanningTextService");
							// Starts the scan with the ticked files as a Parcelable list under
							// EXTRA_PARAM, which requires FileModel to be Parcelable.
							getActivity()
									.startService(
											new Intent(
													getActivity(),
													ScanningTextFilesService.class)
													.setAction(
															ScanningTextFilesService.ACTION_START_SCAN)
													.putParcelableArrayListExtra(
															Constant.EXTRA_PARAM,
															new ArrayList<Parcelable>(
																	listSelected)));
							// Shows the progress area at once instead of waiting for the first
							// broadcast.
							mProgressContainer.setVisibility(View.VISIBLE);
							ad.dismiss();
						}
					}

					private ArrayList<FileModel> getSelectedItems() {
						ArrayList<FileModel> listSelected = new ArrayList<FileModel>();
						int count = listView.getChildCount();
						for (int i = 0; i < count; i++) {
							CheckBox checkbox = (CheckBox) listView
									.getChildAt(i).findViewById(R.id.checkbox);
							if (checkbox.isChecked()) {
								listSelected.add(adapter.getItem(i));
							}
						}
						return listSelected;
					}
				});
			}
		});
		ad.show();

	}

	protected void initSpinnerType(View rootView) {
		// Entries come from a resource array; the chosen position is what search uses as the type.
		final String[] data = getResources().getStringArray(R.array.search_type);

		mAdapterType = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, data);
		mAdapterType
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mTypeSpinner = (Spinner) rootView.findViewById(R.id.spinnerType);
		mTypeSpinner.setAdapter(mAdapterType);
		mTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Saved on every selection so the next view starts from the same choice.
				MyUtils.putPrefInt(getActivity(),
						Constant.SPINNER_POSITION_TYPE, position);
				// Both branches give mType the value of position.
				if (position == 0) {
					mType = 0;
				} else {
					mType = position;
				}
				// 2: regular expressions, 3: wildcards
				if (position == 2) {
					mExpretionText.setText(Html
							.fromHtml(getString(R.string.expretion_info)));
					mExpretionText.setVisibility(View.VISIBLE);
				} else if (position == 3) {
					mExpretionText.setText(Html
							.fromHtml(getString(R.string.expretion_info_wildcard)));
					mExpretionText.setVisibility(View.VISIBLE);
				} 
				else {
					mExpretionText.setVisibility(View.GONE);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Restores the saved position. If the array has since shrunk, for example a saved 4 with
		// only 4 entries, it falls back to 0.
		int typePosition = MyUtils.getPrefInt(getActivity(),
				Constant.SPINNER_POSITION_TYPE, 0);
		if (typePosition < data.length) {
			mTypeSpinner.setSelection(typePosition);
		} else {
			mTypeSpinner.setSelection(0);
		}
	}

	protected void initSpinnerMaxResult(View rootView) {
		final String[] data = getResources()
				.getStringArray(R.array.max_result);

		mAdapterMaxResult = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, data);
		mAdapterMaxResult
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mMaxResultSpinner = (Spinner) rootView.findViewById(R.id.spinnerMaxResult);
		mMaxResultSpinner.setAdapter(mAdapterMaxResult);
		mMaxResultSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				MyUtils.putPrefInt(getActivity(),
						Constant.SPINNER_MAX_RESULT, position);
				// Turns the position into a result count; position 3, for example, gives 100. A
				// position past 9 keeps the previous value.
				switch (position) {
				case 0:
					mMaxResult = 10;
					break;
				case 1:
					mMaxResult = 30;
					break;
				case 2:
					mMaxResult = 50;
					break;
				case 3:
					mMaxResult = 100;
					break;
				case 4:
					mMaxResult = 150;
					break;
				case 5:
					mMaxResult = 200;
					break;
				case 6:
					mMaxResult = 250;
					break;
				case 7:
					mMaxResult = 300;
					break;
				case 8:
					mMaxResult = 400;
					break;
				case 9:
					mMaxResult = 500;
					break;
				default:
					break;
				}
		}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// With nothing saved, position 3 is used, which maps to 100 results.
		int typePosition = MyUtils.getPrefInt(getActivity(),
				Constant.SPINNER_MAX_RESULT, 3);
		if (typePosition < data.length) {
			mMaxResultSpinner.setSelection(typePosition);
		} else {
			mMaxResultSpinner.setSelection(0);
		}
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Both this and showAddScanning open the same scan dialog.
	 */
	public void onMenuButtonPressed() {
		showAddScanningBook();

	}

	public void showAddScanning() {
		showAddScanningBook();
	}

	private void initSearch(View rootView) {
		mSearchButton = (Button) rootView.findViewById(R.id.search);
		mExpretionText = (TextView) rootView.findViewById(R.id.expretionText);
		mStopScan = (TextView) rootView.findViewById(R.id.stopScan);
		// Asks for confirmation before ScanningTextFilesService.stopScan is called; cancelling
		// leaves the scan running.
		mStopScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Activity ctx = getActivity();
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle(R.string.stop_scan);
				builder.setMessage(R.string.stop_scan_msg);
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								ScanningTextFilesService.stopScan(ctx);
							}
						});
				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
				AlertDialog ad = builder.create();
				ad.show();
			}
		});

		MyUtils.setShadows(Color.WHITE, mSearchButton);
		
		mSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performSearch();
			}
		});

		// Finds the same view that onCreateView already stored.
		mSpinnerFilterBooks = (Spinner) rootView
				.findViewById(R.id.spinnerFilteBook);

		mAutocomplete = (AutoCompleteTextView) rootView
				.findViewById(R.id.autocomplete);
		// Starts without a cursor; as the user types, runQuery supplies a cursor from getCursor,
		// and each row's name column is shown in text1.
		final SimpleCursorAdapter adapter = new SimpleCursorAdapter(
				getActivity(), android.R.layout.simple_list_item_1, null,
				new String[] { "name" }, new int[] { android.R.id.text1 },
				0);
		mAutocomplete.setAdapter(adapter);
		adapter.setFilterQueryProvider(new FilterQueryProvider() {
			public Cursor runQuery(CharSequence str) {
				return getCursor(str);
			}
		});
		// Choosing a suggestion puts its name into the field, instead of the cursor's default
		// string form.
		adapter.setCursorToStringConverter(new CursorToStringConverter() {
			public CharSequence convertToString(Cursor cur) {
				int index = cur.getColumnIndex("name");
				return cur.getString(index);
			}
		});
		mAutocomplete.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Only the keyboard's search action is handled; returning false for other actions
				// lets the default handling run.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					performSearch();
					handled = true;
				}
				return handled;
			}
		});
	}

	/**
	 * Reads the field and hides the keyboard. An empty query gets a toast before the book list is
	 * checked, and an empty mBooksList then opens the scan dialog instead of a search.
	 */
	private void performSearch(){
		final Activity ctx = getActivity();
		String query = mAutocomplete.getText().toString();
		MyUtils.hideQwuerty(ctx, mAutocomplete);

		if (TextUtils.isEmpty(query)) {
			Toast.makeText(ctx, R.string.empty_query, Toast.LENGTH_SHORT).show();
		} else if(mBooksList.isEmpty()){
			showAddScanningBook();
		} else {

			SearchParameters param = new SearchParameters();
			param.type = mType;
			param.filterBook = mFilterBook;
			param.maxResult = mMaxResult;
			param.query = query;
			ctx.startActivity(new Intent(ctx, SearchActivity.class)
					.putExtra(Constant.EXTRA_PARAM, param)
					.putStringArrayListExtra(Constant.EXTRA_BOOKS_LIST, mBooksList));
			ctx.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	}
	
}
