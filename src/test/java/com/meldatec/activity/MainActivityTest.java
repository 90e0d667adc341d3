/*
 * Robolectric tests that drive MainActivity through its action-bar items. They check which
 * fragment fills R.id.main, which icons the items show, how the scan switch reacts while a scan
 * runs, which page a new instance opens on, and how Back exits. The static helpers drain the main
 * looper after each start or click, so posted work and fragment transactions have run before any
 * assertion. Scan reaches the scanning service's static in-process flag so a test can fake a
 * running scan; because that flag is shared, it must be cleared again.
 */
package com.meldatec.activity;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import ch.backfire.search.R;

import com.google.android.gms.ads.AdView;
import com.meldatec.fragment.FileMedia;
import com.meldatec.fragment.SearchFragment;
import com.meldatec.service.ScanningTextFilesService;

import java.util.concurrent.TimeUnit;

import mediastore.MediaFilesProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		// Each test builds MainActivity after this, so resolver calls to the "media" authority
		// during setup reach MediaFilesProvider.
		Robolectric.setupContentProvider(MediaFilesProvider.class, "media");
	}

	@Test
	public void startsOnTheSearchPage() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertTrue(activity.getFragmentManager().findFragmentById(R.id.main) instanceof SearchFragment);
		Spinner types = (Spinner) activity.findViewById(R.id.spinnerType);
		assertEquals(5, types.getAdapter().getCount());
		assertEquals(10, ((Spinner) activity.findViewById(R.id.spinnerMaxResult)).getAdapter().getCount());
	}

	/**
	 * These are the expected icons() results. Each is the drawable entry names of the switch,
	 * books and search items, in that order, each followed by a space.
	 */
	static final String SEARCH = "ic_scan ic_file_gray ic_search_blue ", FILES = "ic_filter ic_file_blue ic_search ";

	static MainActivity start() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return a;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static Class<?> page(Activity a) {
		return a.getFragmentManager().findFragmentById(R.id.main).getClass();
	}

	/** The icons the action bar shows for items 0..2. */
	static String icons(Activity a) {
		String s = "";
		for (int id : new int[] { R.id.menuSwitch, R.id.menuBooks, R.id.menuSearch }) {
			TextView item = (TextView) a.findViewById(id);
			// Index 0 of getCompoundDrawables is the left drawable. The shadow keeps the resource
			// id it was loaded from, and getResourceEntryName turns that id into a bare name such
			// as ic_scan.
			s += a.getResources().getResourceEntryName(shadowOf(item.getCompoundDrawables()[0]).getCreatedFromResId()) + " ";
		}
		return s;
	}

	static class Scan extends ScanningTextFilesService {
		static void running(boolean on) {
			// The flag is static in the service, so setting it here affects every activity until
			// it is cleared.
			mIsInProccess.set(on);
		}
	}

	@Test
	public void mainScreen() {
		MainActivity a = start();
		ViewGroup ad = (ViewGroup) a.findViewById(R.id.adView);
		assertTrue(ad.isShown() && ad.getChildAt(0) instanceof AdView);
		assertEquals(SEARCH, icons(a));
		click(a, R.id.menuBooks);
		assertEquals(FileMedia.class, page(a));
		assertEquals(FILES, icons(a));
		click(a, R.id.menuSwitch);
		assertTrue(a.findViewById(R.id.filter).isShown());
		click(a, R.id.menuSearch);
		assertEquals(SearchFragment.class, page(a));
		assertEquals(SEARCH, icons(a));

		// With the flag set, the switch only shows a wait toast and opens no dialog. The finally
		// clears the flag even if the click throws, and the next click then opens the scan dialog.
		Scan.running(true);
		try {
			click(a, R.id.menuSwitch);
		} finally {
			Scan.running(false);
		}
		assertEquals(a.getString(R.string.please_wait_while_scaning_files), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		click(a, R.id.menuSwitch);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		a.onBackPressed();
		assertEquals(a.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void startPageIsThePageShownLast() {
		MainActivity a = start();
		click(a, R.id.menuBooks);
		// A second instance, built while the first is alive, opens on the files page, so the last
		// page shown outlives the activity that showed it.
		MainActivity next = start();
		assertEquals(FileMedia.class, page(next));
		assertEquals(FILES, icons(next));
		// Switching pages in the first activity changes the page a later instance opens on.
		click(a, R.id.menuSearch);
		assertEquals(SearchFragment.class, page(start()));
	}

	@Test
	public void backTwiceOnlyWithinThreeSeconds() {
		MainActivity a = start();
		// Back at 0 s toasts. After 3 s the next Back toasts again instead of finishing, so 3 s is
		// outside the window. That press starts a new window, and a Back 2.9 s later finishes the
		// activity.
		a.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		// Clears the first toast so the assertion below sees the toast from the second press.
		ShadowToast.reset();
		a.onBackPressed();
		assertFalse(a.isFinishing());
		assertEquals(a.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(2900, TimeUnit.MILLISECONDS);
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}
}
