/*
 * Each test points external storage at a fresh temporary folder holding three small text files and
 * builds MainActivity over it. A scan takes the intent that the scan dialog starts and runs
 * ScanningTextFilesService synchronously through Robolectric's intent-service controller. A search
 * builds SearchActivity from its intent and polls until the progress view hides or the activity
 * finishes. Results are read back from the ExpListAdapter, from MyProvider's tables and from the
 * index directory. The scan fills that directory and the searches read it, so each search test
 * either scans first or expects nothing to be found.
 */
package com.meldatec.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import ch.backfire.search.R;

import com.evvador.TextReaderActivity;
import com.meldatec.activity.MainActivity;
import com.meldatec.activity.SearchActivity;
import com.meldatec.adapter.ExpListAdapter;
import com.meldatec.model.MyProvider;
import com.meldatec.model.SearchGroupModel;
import com.meldatec.model.SearchParameters;
import com.meldatec.service.ScanningTextFilesService;
import com.meldatec.settings.SettingsActivityTest;
import com.meldatec.utils.MySqlUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import mediastore.MediaFilesProvider;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.store.FSDirectory;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scan, search, query history and voice search from MainActivity's search page, over files of a
 * temporary external storage.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// This must come before the activity is built, so the file lists and the scan see the
		// temporary folder.
		ShadowEnvironment.setExternalStorageDirectory(tmp.getRoot().toPath());
		Robolectric.setupContentProvider(MediaFilesProvider.class, "media");
		// Text-file lines used below: in a.txt, 1 is "The quick brown fox", 2 is empty, 3 is
		// "jumps over", 4 is "the lazy dog" and 5 is "quick again". In b.txt, 1 is "brown bread"
		// and 2 holds the second quick. c.txt has one line.
		write("a.txt", "The quick brown fox\n\njumps over\nthe lazy dog\nquick again\n");
		write("b.txt", "brown bread\nquick fix\n");
		write("c.txt", "nothing else here\n");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private void write(String name, String text) throws Exception {
		Files.write(new File(tmp.getRoot(), name).toPath(), text.getBytes("UTF-8"));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until done holds, for at most five seconds. */
	private static void waitFor(BooleanSupplier done) throws Exception {
		// This runs at most 500 rounds of 10 ms. The real sleep lets background threads progress,
		// and each idle delivers what they posted to the main thread. A timeout does not fail
		// here; the assertions after the wait do.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		// One more drain after the condition holds, so work posted along with it has also run.
		idle();
	}

	private void click(int id) {
		main.findViewById(id).performClick();
		idle();
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static int count(ListView list) {
		return list.getAdapter().getCount();
	}

	/** The switch, select all and Start: the intent the host must run. */
	private Intent startScan() {
		// Robolectric does not run started services, so the intent is taken from the application
		// and the caller runs it.
		shadowOf(main).clickMenuItem(R.id.menuSwitch);
		idle();
		dialog().findViewById(R.id.selectAll).performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	private ScanningTextFilesService scanAll() {
		// handleIntent runs the whole scan on the test thread before returning. The idle then
		// delivers the scan's broadcasts and toasts to MainActivity.
		ScanningTextFilesService service = Robolectric.buildIntentService(ScanningTextFilesService.class, startScan()).create().handleIntent().destroy().get();
		idle();
		return service;
	}

	private static SearchActivity search(Intent intent) throws Exception {
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		View progress = a.findViewById(R.id.progressContainer);
		// A search with no results or no index finishes the activity instead of hiding the
		// progress, so either outcome ends the wait.
		waitFor(() -> a.isFinishing() || progress.getVisibility() != View.VISIBLE);
		return a;
	}

	/** Hits as "name:line,line" per file, files in name order; "" when the search closed. */
	private static String hits(int type, String query, String book, int max) throws Exception {
		// Builds the parameters the search page would send, so a type, book filter or limit can be
		// set without touching the spinners.
		SearchParameters p = new SearchParameters();
		p.type = type;
		p.query = query;
		p.filterBook = book;
		p.maxResult = max;
		SearchActivity a = search(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
				.putExtra("EXTRA_PARAM", p)
				.putStringArrayListExtra("EXTRA_BOOKS_LIST", new ArrayList<>(Arrays.asList("a.txt", "b.txt", "c.txt"))));
		ExpListAdapter adapter = (ExpListAdapter) ((ExpandableListView) a.findViewById(R.id.list)).getExpandableListAdapter();
		TreeMap<String, String> map = new TreeMap<>();
		// The adapter is null when SearchActivity closed without results, which leaves the map
		// empty and the result "". The TreeMap sorts groups by file name whatever order the
		// adapter uses, for example "a.txt:1,5 b.txt:2" for quick.
		for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
			SearchGroupModel group = adapter.getGroup(g);
			String lines = "";
			for (int c = 0; c < group.getItemsCount(); c++) {
				// getPage holds the hit's line number within its file.
				lines += (c > 0 ? "," : "") + group.getChildAtPosition(c).getPage();
			}
			map.put(group.getName(), lines);
		}
		return String.join(" ", map.entrySet().stream().map(e -> e.getKey() + ":" + e.getValue()).toList());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int rows(android.net.Uri uri) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void scanChosenFilesFromTheSearchPage() throws Exception {
		// blank.txt holds only line breaks, so the scan reports it and leaves it out.
		write("blank.txt", "\n\n");
		((TextView) main.findViewById(R.id.autocomplete)).setText("fox");
		// With text entered but nothing scanned, Search opens the file-choice dialog instead of
		// searching. The dialog lists all four .txt files.
		click(R.id.search);
		AlertDialog d = dialog();
		assertEquals(4, count((ListView) d.findViewById(R.id.list)));
		// Select all followed by deselect all leaves nothing chosen, so Start shows a toast and
		// the dialog stays open.
		d.findViewById(R.id.selectAll).performClick();
		d.findViewById(R.id.deselectAll).performClick();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("Choose at least one file", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());

		assertNotEquals(0, shadowOf(scanAll()).getLastForegroundNotificationId()); // a foreground service
		assertTrue(ShadowToast.showedToast("Scan stopped\nNo text in the file: blank.txt"));
		assertEquals("Scan complete", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, main.findViewById(R.id.progressContainer).getVisibility());
		assertTrue(text(main, R.id.progressText).contains("Scanning "));
		assertTrue(text(main, R.id.progressPercentText).endsWith("%"));
		Spinner books = (Spinner) main.findViewById(R.id.spinnerFilteBook);
		// The book filter holds an all-files entry at position 0, followed by the three scanned
		// files. blank.txt is missing from it, as it is from the scanned-books table.
		assertEquals(4, books.getAdapter().getCount());
		assertEquals("c.txt", books.getAdapter().getItem(3));
		assertEquals(3, rows(MyProvider.SCANNING_BOOKS_URI));

		shadowOf(main).clickMenuItem(R.id.menuSwitch);
		idle();
		// The choice dialog now lists only the one file the scan did not record.
		assertEquals(1, count((ListView) dialog().findViewById(R.id.list)));
	}

	@Test
	public void searchGroupsHitsAndOpensTheReaderAtTheLine() throws Exception {
		click(R.id.search);
		// An empty query is refused with a toast before any scan or search.
		assertEquals("Enter a query", ShadowToast.getTextOfLatestToast());
		scanAll();
		((TextView) main.findViewById(R.id.autocomplete)).setText("quick");
		click(R.id.search);
		SearchActivity a = search(shadowOf(main).getNextStartedActivity());
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.list);
		ExpListAdapter adapter = (ExpListAdapter) list.getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		// The groups are a.txt with two hits and b.txt with one; the test does not depend on their
		// order.
		int g = adapter.getGroup(0).getName().equals("a.txt") ? 0 : 1;
		View groupView = adapter.getGroupView(g, false, null, list);
		assertEquals("2", ((TextView) groupView.findViewById(R.id.count)).getText().toString());
		assertEquals("5", adapter.getChild(g, 1).getPage());
		// The hit word is wrapped in <B> tags in the child's content.
		assertEquals("The <B>quick</B> brown fox", adapter.getChild(g, 0).getContent());

		list.expandGroup(g);
		shadowOf(a).clickMenuItem(R.id.menuCollapseAll);
		assertFalse(list.isGroupExpanded(g));
		list.expandGroup(g);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, 1)), 0);
		Intent reader = shadowOf(a).getNextStartedActivity();
		assertEquals(TextReaderActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("5", reader.getStringExtra("EXTRA_LINE"));
		assertEquals("<B>quick</B> again", reader.getStringExtra("EXTRA_HIGHLIGHT"));
		assertTrue(reader.getStringExtra("EXTRA_PATH").endsWith("/a.txt"));
		// The query is saved to the history table off the main thread, so the test waits for the
		// row.
		waitFor(() -> rows(MyProvider.SEARCH_URI) > 0);
		assertEquals(1, rows(MyProvider.SEARCH_URI));

		// This tap stores false for the setting, and the same child click then offers the file to
		// other apps through a chooser, with a file URI and text/plain.
		SettingsActivityTest.click(SettingsActivityTest.open(main).get(), "search_text_section");
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, 1)), 0);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(new File(tmp.getRoot(), "a.txt")), view.getData());
		assertEquals("text/plain", view.getType());

		((Spinner) main.findViewById(R.id.spinnerFilteBook)).setSelection(1);
		idle();
		((TextView) main.findViewById(R.id.autocomplete)).setText("zebra");
		click(R.id.search);
		Intent zebra = shadowOf(main).getNextStartedActivity();
		assertEquals("a.txt", ((SearchParameters) zebra.getSerializableExtra("EXTRA_PARAM")).filterBook);
		// zebra matches nothing, so SearchActivity finishes and shows a toast.
		assertTrue(search(zebra).isFinishing());
		assertEquals("Nothing found", ShadowToast.getTextOfLatestToast());
		// A finished scan rebuilds the book filter at "All files", and the search follows it.
		main.sendBroadcast(new Intent(ScanningTextFilesService.BROADCAST_MAIN).putExtra("EXTRA_ACTION", ScanningTextFilesService.ACTION_SCAN_DONE));
		idle();
		click(R.id.search);
		// A null filter means all files.
		assertNull(((SearchParameters) shadowOf(main).getNextStartedActivity().getSerializableExtra("EXTRA_PARAM")).filterBook);
	}

	@Test
	public void typingSuggestsSavedQueriesOnce() throws Exception {
		MySqlUtils.saveSearchQuery(main, "quick fox");
		// Saving the same text a second time adds no row, so two rows remain.
		MySqlUtils.saveSearchQuery(main, "quick fox");
		MySqlUtils.saveSearchQuery(main, "lazy");
		assertEquals(2, rows(MyProvider.SEARCH_URI));
		AutoCompleteTextView field = (AutoCompleteTextView) main.findViewById(R.id.autocomplete);
		field.setText("qu");
		CursorAdapter adapter = (CursorAdapter) field.getAdapter();
		// Suggestions are filtered off the main thread. "qu" matches only the quick fox entry, and
		// only once.
		waitFor(() -> adapter.getCount() > 0);
		assertEquals(1, adapter.getCount());
		assertEquals("quick fox", adapter.convertToString((Cursor) adapter.getItem(0)).toString());
	}

	@Test
	public void voiceResultsAreOfferedAndTheChosenOneSearched() throws Exception {
		// The scan runs first so that the chosen result starts a search instead of the scan
		// dialog.
		scanAll();
		click(R.id.voiceButton);
		Intent recognizer = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getAction());
		// The recognizer's result comes back through onActivityResult, and its list becomes a
		// dialog of choices.
		shadowOf(main).receiveResult(recognizer, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("quick", "lazy"))));
		idle();
		ListView choices = (ListView) shadowOf(dialog()).getView();
		assertEquals(2, count(choices));
		// Position 1 is "lazy". Choosing it fills the field, starts the search and closes the
		// dialog.
		choices.performItemClick(null, 1, 0);
		idle();
		assertEquals("lazy", text(main, R.id.autocomplete));
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals("lazy", ((SearchParameters) search.getSerializableExtra("EXTRA_PARAM")).query);
		assertFalse(dialog().isShowing());
	}

	@Test
	public void eachQueryTypeTheFilterAndTheLimitOnOneIndex() throws Exception {
		// No index yet: SearchActivity.init toasts with its handler still null and closes.
		assertEquals("", hits(0, "quick", null, 0));
		assertEquals("Nothing found", ShadowToast.getTextOfLatestToast());
		scanAll();
		IndexReader reader = IndexReader.open(FSDirectory.open(main.getDir("index", 0)));
		// 7 equals the non-empty lines in the three files: four in a.txt (1, 3, 4, 5), two in
		// b.txt and one in c.txt.
		assertEquals(7, reader.numDocs());
		reader.close();
		assertEquals("a.txt:1,5 b.txt:2", hits(0, "quick", null, 0));
		assertEquals("a.txt:1", hits(1, "brown fox", null, 0));
		assertEquals("a.txt:4 b.txt:1", hits(2, "lazy OR bread", null, 0));
		assertEquals("a.txt:1 b.txt:1", hits(3, "bro*", null, 0));
		assertEquals("a.txt:1,5 b.txt:2", hits(4, "quik", null, 0));
		assertEquals("a.txt:1,5", hits(0, "quick", "a.txt", 0));
		// A limit of 1 leaves one hit. Splitting "a.txt:1" on commas and colons gives 2 parts, so
		// 1 line; the unlimited "a.txt:1,5 b.txt:2" gives 4 parts, so 3 lines.
		assertEquals(1, hits(0, "quick", null, 1).split("[,:]").length - 1);
		assertEquals("", hits(0, "zebra", null, 0));
	}

	@Test
	public void stopScanAsksThenStopsTheRunningScan() throws Exception {
		// Only the intent is taken here. The scan runs below, once the observer is registered.
		Intent intent = startScan();
		// The user taps Stop scan once the service has recorded the first file (a.txt).
		main.getContentResolver().registerContentObserver(MyProvider.SCANNING_BOOKS_URI, false, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				assertTrue(ScanningTextFilesService.isScanning());
				click(R.id.stopScan);
				dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				idle();
			}
		});
		Robolectric.buildIntentService(ScanningTextFilesService.class, intent).create().handleIntent().destroy();
		idle();
		assertFalse(ScanningTextFilesService.isScanning());
		assertTrue(ShadowToast.showedToast("Scan stopped\nStop scan"));
		assertEquals(View.GONE, main.findViewById(R.id.progressContainer).getVisibility());
		// Only a.txt was recorded before the stop, so the filter holds the all-files entry and
		// a.txt.
		assertEquals(1, rows(MyProvider.SCANNING_BOOKS_URI));
		assertEquals(2, ((Spinner) main.findViewById(R.id.spinnerFilteBook)).getAdapter().getCount());
	}
}
