/*
 * Settings screen that hosts a preference fragment and wires each preference to an action. Two
 * checkboxes update static BaseActivity flags at once. The other entries open a sort dialog, a
 * share chooser, a rescan confirmation and an editor for the scanned extensions list. Handlers
 * whose change needs a fresh start set isRestartApp. The saved state carries that flag through
 * rotation, and onDestroy restarts the app only when the screen is really closing.
 */
package com.meldatec.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import ch.backfire.search.R;

import com.meldatec.activity.BaseActivity;
import com.meldatec.model.Constant;
import com.meldatec.utils.MySqlUtils;
import com.meldatec.utils.MyUtils;

import java.io.File;
import java.util.Locale;

public class SettingsActivity extends PreferenceActivity {

	/**
	 * Set by a confirmed rescan, a new sort choice or a saved extensions list.
	 */
	private boolean isRestartApp = false;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restart asked for before a rotation is still due.
		isRestartApp = savedInstanceState != null && savedInstanceState.getBoolean("isRestartApp");

		ActionBar actionBar = getActionBar();

		// getActionBar returns null when the theme has no action bar, so the up arrow is set only
		// when there is one.
		if (actionBar != null) {

			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
		}
		SettingsFragment settingsFragment = new SettingsFragment();
		// Using replace means a fragment the framework restores after rotation is swapped for a
		// new one rather than stacked under a second copy.
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, settingsFragment).commit();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean set = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Closing here runs onDestroy, which performs any pending restart.
			finish();
			set = true;
			break;
		default:
			set = super.onOptionsItemSelected(item);
			break;
		}
		return set;
	}

	/**
	 * Static, so the framework can recreate it; its handlers reach showSort and isRestartApp through
	 * the activity it is attached to.
	 */
	public static class SettingsFragment extends PreferenceFragment {

		protected static final String TAG = "MySettings";

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.settings);

			// ---search text section---
			final CheckBoxPreference search_text_section = (CheckBoxPreference) findPreference("search_text_section");
			search_text_section
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(
								Preference preference, Object newValue) {
							// Returning true lets the framework store the new value. The static
							// flag is set directly so code reading it sees the change without
							// rereading preferences.
							boolean result = (Boolean) newValue;
							BaseActivity.isOpenSearchText = result;
							return true;
						}
					});
			// ---files text section---
			final CheckBoxPreference files_text_section = (CheckBoxPreference) findPreference("files_text_section");
			files_text_section
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(
								Preference preference, Object newValue) {
							boolean result = (Boolean) newValue;
							BaseActivity.isOpenText = result;
							return true;
						}
					});

			// ---order---
			Preference order = findPreference("order");
			// Casts the host to SettingsActivity, so the fragment only works inside this activity.
			order.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					((SettingsActivity) getActivity()).showSort();
					return false;
				}
			});

			// ---share app---
			Preference share_app = findPreference("share_app");
			share_app
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						public boolean onPreferenceClick(Preference preference) {
							Intent shareApp = new Intent(Intent.ACTION_SEND);
							shareApp.setType(Constant.MIME_TYPE_TEXT);
							shareApp.putExtra(Intent.EXTRA_SUBJECT,
									getString(R.string.settings_share_app_summary));
							// The shared text is a store link built from this app's package name.
							shareApp.putExtra(
									Intent.EXTRA_TEXT,
									"https://market.android.com/details?id="
											+ getActivity().getApplicationContext()
													.getPackageName());
							startActivity(Intent.createChooser(shareApp,
									getString(R.string.settings_share_app)));
							return false;
						}
					});

			// ---rescan---
			final Preference rescan = findPreference("rescan");
			rescan.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Sums the sizes of the entries directly inside the private index directory,
					// which getDir creates if it is missing. If listFiles returns null the loop
					// throws, the exception is swallowed, and the size shows as 0.
					int length = 0;

					File indexDir = getActivity().getDir("index",
							Context.MODE_PRIVATE);
					try {
						for (File f : indexDir.listFiles()) {
							length += f.length();
						}
					} catch (Exception e) {

					}

					String size = MyUtils.getFileSizeString(length);
					final SettingsActivity activity = (SettingsActivity) getActivity();
					final AlertDialog.Builder builder = new AlertDialog.Builder(
							activity);
					builder.setTitle(R.string.settings_rescan);
					builder.setMessage(getString(R.string.dialog_rescan)
							+ getString(R.string.total_size) + " " + size);
					builder.setPositiveButton(R.string.ok,
							new AlertDialog.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Disables the entry and runs rescanText on a background
									// thread so the UI thread is not blocked. The restart flag is
									// set at once rather than when the thread finishes.
									rescan.setEnabled(false);
									new Thread(new Runnable() {
										@Override
										public void run() {
											MySqlUtils.rescanText(activity);

										}
									}).start();
									activity.isRestartApp = true;

								}
							});
					builder.setNegativeButton(R.string.cancel,
							new AlertDialog.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					final AlertDialog ad = builder.create();
					ad.show();
					return false;
				}
			});

			// ---Configure My Text Scan---
			final Preference main_text_reader_types_scan = findPreference("main_text_reader_types_scan");
			// The activity is captured once when the fragment is created, and the handlers below
			// use that reference.
			final SettingsActivity settings = (SettingsActivity) getActivity();
			main_text_reader_types_scan
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							final String textTypesScan = MyUtils
									.getGlobalPrefString(settings, "text_types_scan", "txt csv log");

							View view = LayoutInflater.from(settings).inflate(
									R.layout.dialog_text_types_scan, null);
							final EditText et = (EditText) view
									.findViewById(R.id.text_types);
							et.setText(textTypesScan);

							AlertDialog.Builder builder = new AlertDialog.Builder(
									settings);
							builder.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											String types = et.getText()
													.toString();
											// An empty entry falls back to the stored list, so the
											// preference never becomes empty. Lowercasing with an
											// English locale turns "TXT Log" into "txt log"
											// whatever the device language is.
											if (TextUtils.isEmpty(types)) {
												types = textTypesScan;
											}
											types = types.toLowerCase(Locale.ENGLISH);
											MyUtils.putGlobalPrefString(
													settings,
													"text_types_scan",
													types);
											main_text_reader_types_scan
													.setSummary(types);
											// Rebuilds the app-wide set right away, so checks made
											// before the restart already use the new list.
											MyApp.getInstance().rebuildTextTypesScan();
											settings.isRestartApp = true;
										}
									});
							builder.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});

							AlertDialog ad = builder.create();
							ad.setView(view);
							ad.show();
							return false;
						}
					});

			// On opening, the summary shows the stored list, or the default one when nothing has
			// been saved yet.
			SettingsActivity ctx = (SettingsActivity) getActivity();
			String textTypesScan = MyUtils.getGlobalPrefString(ctx, "text_types_scan",
					"txt csv log");
			main_text_reader_types_scan.setSummary(textTypesScan);

		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets onCreate read the pending restart back after the screen is recreated.
		outState.putBoolean("isRestartApp", isRestartApp);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A rotation recreates the screen and carries the flag, so only leaving restarts the app.
		if (isRestartApp && !isChangingConfigurations()) {
			MyUtils.restartApplication(this);
		}
	}

	/**
	 * Single-choice dialog over the sort names. Tapping a row stores its index as an int
	 * preference, marks a restart and closes the dialog. The current choice is shown pre-checked.
	 */
	private void showSort() {

		String[] data = getResources().getStringArray(
				R.array.entries_media_sort_image);

		final AlertDialog.Builder builder = new AlertDialog.Builder(
				SettingsActivity.this);

		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.fragment_list, null);
		final ListView list = (ListView) layout.findViewById(R.id.grid);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, data);

		int oldPos = MyUtils.getGlobalPrefInt(SettingsActivity.this,
				Constant.SPINNER_POSITION_TYPE_FILES_INT, 0);

		builder.setTitle(getString(R.string.order_document));

		builder.setNegativeButton(R.string.cancel,
				new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		final AlertDialog alertDialog = builder.setView(layout).create();
		alertDialog.show();

		list.setAdapter(adapter);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		final Activity activity = SettingsActivity.this;
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MyUtils.putGlobalPrefInt(activity,
						Constant.SPINNER_POSITION_TYPE_FILES_INT, position);
				isRestartApp = true;
				alertDialog.dismiss();

			}
		});
		// A stored index past the end of the current array, such as 5 with four entries, is left
		// unchecked.
		if (oldPos < adapter.getCount()) {
			list.setItemChecked(oldPos, true);
		}

	}

}
