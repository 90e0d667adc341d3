/*
 * Tests SettingsActivity as MainActivity's menu opens it. Rows are tapped through the settings
 * fragment's ListView, stored values are read from the default SharedPreferences, and leaving
 * settings returns the intent that restarts MainActivity. open() and the static click() are public
 * so SearchFragmentTest can change a setting the same way.
 */
package com.meldatec.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import ch.backfire.search.R;

import com.meldatec.activity.BaseActivity;
import com.meldatec.activity.MainActivity;
import com.meldatec.model.FileModel;
import com.meldatec.utils.MySqlUtils;

import java.io.File;
import java.io.FileWriter;
import java.util.TreeSet;

import mediastore.MediaFilesProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	MainActivity main;
	ActivityController<SettingsActivity> settings;

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(MediaFilesProvider.class, "media");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settings = open(main);
	}

	/** Settings as the main screen's menu opens them. */
	public static ActivityController<SettingsActivity> open(MainActivity main) {
		// The click only records the start, and Robolectric does not launch it, so settings are
		// built from that recorded intent.
		main.findViewById(R.id.menuSettings).performClick();
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		idle();
		return settings;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void click(String key) {
		click(settings.get(), key);
	}

	/** A tap on the preference's row. */
	public static void click(SettingsActivity settings, String key) {
		ListView list = (ListView) settings.getFragmentManager().findFragmentById(android.R.id.content)
				.getView().findViewById(android.R.id.list);
		for (int p = 0; p < list.getCount(); p++) {
			// Every row with the key is clicked. An unknown key clicks nothing and raises no
			// error.
			if (key.equals(((Preference) list.getItemAtPosition(p)).getKey())) {
				list.performItemClick(null, p, p);
			}
		}
		idle();
	}

	String pref(String key) {
		// A key that was never stored gives the string "null".
		return String.valueOf(PreferenceManager.getDefaultSharedPreferences(main).getAll().get(key));
	}

	/** Leaves settings: the restart, if any. */
	Intent leave() {
		settings.pause().stop().destroy();
		// The restart is read from the settings activity, because leaving it is what starts
		// MainActivity again.
		return shadowOf(settings.get()).getNextStartedActivity();
	}

	@Test
	public void settingsFromTheMenu() throws Exception {
		for (String name : new String[] { "b.txt", "a.txt", "c.log" }) {
			// Three one-byte files on external storage, for the files page to list after the
			// restart.
			new FileWriter(new File(Environment.getExternalStorageDirectory(), name)).append("x").close();
		}
		click("search_text_section");
		// One tap stores false, and BaseActivity's static isOpenSearchText follows it.
		assertEquals("false", pref("search_text_section"));
		assertFalse(BaseActivity.isOpenSearchText);

		click("share_app");
		Intent share = shadowOf(settings.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=ch.backfire.search"));

		click("order");
		ListView orders = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.grid);
		// Order position 1 is stored as "1" under SPINNER_POSITION_TYPE_FILES_INT.
		orders.performItemClick(null, 1, 1);
		assertEquals("1", pref("SPINNER_POSITION_TYPE_FILES_INT"));
		settings.recreate(); // a rotation: the screen comes back and still works
		click("order");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		Intent restart = leave();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		// The new MainActivity is built from the restart intent, so it reads the order chosen
		// above.
		main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
		main.findViewById(R.id.menuBooks).performClick();
		idle();
		ListView grid = (ListView) main.findViewById(R.id.grid);
		// The grid fills off the main thread, so it is polled for at most five seconds.
		for (int i = 0; i < 500 && grid.getCount() == 0; i++) {
			Thread.sleep(10);
			idle();
		}
		String titles = "";
		for (int p = 0; p < grid.getCount(); p++) {
			titles += ((Cursor) grid.getItemAtPosition(p)).getString(2); // the title
		}
		// Column 2 holds each file's title without its extension. "cba" therefore means c.log,
		// b.txt and a.txt, listed in reverse title order.
		assertEquals("cba", titles);
	}

	@Test
	public void rescanClearsScannedListAndIndex() throws Exception {
		FileModel book = new FileModel();
		book.setData("/sdcard/a.txt");
		MySqlUtils.addScanningBook(main, book);
		File index = main.getDir("index", 0);
		// Each NUL char is written as one byte, so the index holds 2048 bytes, which the dialog
		// reports as 2.0 KB.
		new FileWriter(new File(index, "segments")).append(new String(new char[2048])).close();

		click("rescan");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith(": 2.0 KB"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The files are deleted off the main thread, so the test polls the folder.
		for (int i = 0; i < 500 && index.list().length > 0; i++) {
			Thread.sleep(10);
		}
		assertEquals(0, index.list().length);
		assertEquals(0, MySqlUtils.getScanningBookList(main).size());
		assertEquals(MainActivity.class.getName(), leave().getComponent().getClassName());
	}

	@Test
	public void typesDialogKeepsOldListWhenEmptyAndLowerCases() {
		// The first round stores the typed types in lower case. The second, empty round keeps
		// them.
		for (String typed : new String[] { "TXT Md", "" }) {
			click("main_text_reader_types_scan");
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(R.id.text_types)).setText(typed);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			assertEquals("txt md", pref("text_types_scan"));
		}
		MyApp app = MyApp.getInstance();
		assertEquals("[md, txt]", new TreeSet<String>(app.getTextTypeScan()).toString());
		// A name ending in .md matches even with another dot before it; .log is not in the list.
		assertTrue(app.isTextTypesScan("/d/a.b.md"));
		assertFalse(app.isTextTypesScan("/d/a.log"));
		assertEquals(MainActivity.class.getName(), leave().getComponent().getClassName());
	}
}
