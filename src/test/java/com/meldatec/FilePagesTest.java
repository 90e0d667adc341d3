/*
 * Tests MainActivity's file page and the per-file menu activity against real files. setUp points
 * at Robolectric's external storage, registers the media provider under the media authority and
 * makes AsyncTask run inline, so each CursorLoader query lands before the next statement. Tests
 * create files there and then either open the file page through its menu item and read the list's
 * cursor rows, or open MenuFileActivity on a file's index id and drive its buttons and dialogs.
 * They then check the files on disk, the index rows read back through row(), the toasts and the
 * intents started.
 */
package com.meldatec;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ch.backfire.search.R;

import com.evvador.TextReaderActivity;
import com.meldatec.activity.MainActivity;
import com.meldatec.settings.MyApp;
import com.meldatec.settings.SettingsActivityTest;
import com.meldatec.submenu.MenuFileActivity;
import com.meldatec.utils.MyUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mediastore.MediaFilesProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The file page and the file menu over files in Robolectric's external storage. */
@RunWith(RobolectricTestRunner.class)
public class FilePagesTest {
	private File dir;

	@Before
	public void setUp() {
		dir = Environment.getExternalStorageDirectory();
		dir.mkdirs();
		Robolectric.setupContentProvider(MediaFilesProvider.class, "media");
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the CursorLoader queries at once
	}

	private File file(String name, int size) throws IOException {
		// Writes size zero bytes, so the file's length and its shown size follow from size alone.
		return Files.write(new File(dir, name).toPath(), new byte[size]).toFile();
	}

	private static void idle() {
		// Drains every looper that exists, not only the main one.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			shadowOf(looper).idle();
		}
	}

	private static MainActivity filePage() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Selecting the books item shows the file page, whose loader then fills the list.
		shadowOf(main).clickMenuItem(R.id.menuBooks);
		idle();
		return main;
	}

	private static List<String> titles(MainActivity main) {
		ListView list = main.findViewById(R.id.grid);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Each list item is a cursor row; its title column is what the page lists.
			Cursor row = (Cursor) list.getItemAtPosition(i);
			titles.add(row.getString(row.getColumnIndex("title")));
		}
		return titles;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void filePageListsFiltersAndOpensFiles() throws IOException {
		file("b.txt", 5);
		file("a.log", 2000);
		file("c.bin", 1);
		MainActivity main = filePage();
		ListView list = main.findViewById(R.id.grid);
		// c.bin is left out as a type the page does not scan, and by title a comes before b.
		assertEquals(Arrays.asList("a", "b"), titles(main));
		View row = list.getAdapter().getView(0, null, list);
		// a.log has 2000 bytes: 2000 / 1024 is about 1.95, which shows as 2.0 KB.
		assertEquals("2.0 KB", text(row, R.id.time));
		assertEquals("log", text(row, R.id.type));
		row = list.getAdapter().getView(1, null, list);
		assertEquals(R.drawable.txt2, shadowOf(((ImageView) row.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());

		shadowOf(main).clickMenuItem(R.id.menuSwitch);
		TextView filter = main.findViewById(R.id.filter);
		assertEquals(View.VISIBLE, filter.getVisibility());
		filter.setText("b");
		idle();
		assertEquals(Arrays.asList("b"), titles(main));

		// With the reader setting on, a tap opens TextReaderActivity with the file's absolute
		// path.
		shadowOf(list).performItemClick(0);
		Intent reader = shadowOf(main).getNextStartedActivity();
		assertEquals(TextReaderActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(new File(dir, "b.txt").getAbsolutePath(), reader.getStringExtra("EXTRA_PATH"));

		// After clicking the files_text_section setting, a tap instead starts a chooser for
		// ACTION_VIEW on the file URI with type text/plain.
		SettingsActivityTest.click(SettingsActivityTest.open(main).get(), "files_text_section");
		shadowOf(list).performItemClick(0);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(new File(dir, "b.txt")), view.getData());
		assertEquals("text/plain", view.getType());

		// With no scanned types left the filter matches titles alone, as the list then shows every file.
		MyUtils.putGlobalPrefString(main, "text_types_scan", " ");
		MyApp.getInstance().rebuildTextTypesScan();
		filter.setText("c");
		idle();
		assertEquals(Arrays.asList("c"), titles(main));
		// The page shown again replaces its loader instead of adding one.
		shadowOf(main).clickMenuItem(R.id.menuSearch);
		shadowOf(main).clickMenuItem(R.id.menuBooks);
		idle();
		// The dump prints each loader on a line starting with two spaces and #. Splitting on that
		// and dropping the first part counts the loaders, which must be one after going to the
		// search page and back.
		StringWriter loaders = new StringWriter();
		main.getLoaderManager().dump("", null, new PrintWriter(loaders), null);
		assertEquals(1, loaders.toString().split("\n  #").length - 1);
	}

	@Test
	public void fileMenuShowsTheFileAndOpensIt() throws IOException {
		// 1700000000000 ms is 1700000000 s, the value getDateString takes for the Added line.
		file("notes.txt", 10).setLastModified(1700000000000L);
		ListView list = filePage().findViewById(R.id.grid);
		list.getAdapter().getView(0, null, list).findViewById(R.id.menuButton).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		MenuFileActivity menu = Robolectric.buildActivity(MenuFileActivity.class, intent).setup().get();
		View root = menu.getWindow().getDecorView();
		assertEquals("notes", text(root, R.id.title));
		assertEquals("Type: text/plain", text(root, R.id.mimeType));
		assertEquals("Added: " + MyUtils.getDateString(1700000000L, "yyyy-MM-dd"), text(root, R.id.date_added));
		// 10 bytes stay below 1024, so the size keeps whole bytes.
		assertEquals("Size: 10 B", text(root, R.id.size));
		assertEquals("Extension: txt", text(root, R.id.resolution));

		menu.findViewById(R.id.info).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(new File(dir, "notes.txt").getAbsolutePath()));
		menu.findViewById(R.id.share).performClick();
		// With no app registered for ACTION_SEND on text/plain, sharing shows a toast; once one is
		// registered, a chooser starts.
		assertEquals("No app can share this file", ShadowToast.getTextOfLatestToast());
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = app.activityInfo.name = "other.app";
		shadowOf(menu.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
		menu.findViewById(R.id.share).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(menu).getNextStartedActivity().getAction());
		MenuFileActivity log = menuFor(file("notes.log", 10)); // a type that the name does not tell
		shadowOf(log.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"), app);
		log.findViewById(R.id.share).performClick();
		assertEquals("*/*", ((Intent) shadowOf(log).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		menu.findViewById(R.id.openInner).performClick();
		assertEquals(TextReaderActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.open).performClick();
		Intent chooser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		// After the open button the menu is finishing.
		assertTrue(menu.isFinishing());
	}

	/** The page lists the scanned types only (no .bin), in each of the six orders of the settings. */
	@Test
	public void filePageKeepsTheScannedTypesInTheChosenOrder() throws IOException {
		file("a.txt", 1).setLastModified(2000000000000L);
		file("b.csv", 3).setLastModified(1000000000000L);
		file("c.log", 2).setLastModified(3000000000000L);
		file("d.bin", 9);
		// Trace with a (1 byte, time 2e12), b (3, 1e12) and c (2, 3e12). Positions 0 and 1 sort by
		// title up, then down. Positions 2 and 3 sort by modification time, newest first, then
		// oldest first. Positions 4 and 5 sort by size up, then down.
		String[] orders = { "a b c", "c b a", "c a b", "b a c", "a c b", "b c a" };
		for (int pos = 0; pos < orders.length; pos++) {
			MyUtils.putGlobalPrefInt(RuntimeEnvironment.getApplication(), "SPINNER_POSITION_TYPE_FILES_INT", pos);
			assertEquals(Arrays.asList(orders[pos].split(" ")), titles(filePage()));
		}
	}

	/** The file's row in the media index: its column, or null when it has none. */
	private static String row(File file, String column) {
		// Looks the file up in the external files collection by its _data path; try-with-resources
		// closes the cursor.
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Files.getContentUri("external"),
				new String[] { column }, "_data = ?", new String[] { file.getAbsolutePath() }, null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	private static MenuFileActivity menuFor(File file) {
		// MenuFileActivity finds its file by the index _id passed as the id extra.
		Intent intent = new Intent().putExtra("id", row(file, "_id"));
		return Robolectric.buildActivity(MenuFileActivity.class, intent).setup().get();
	}

	private static AlertDialog dialog(MenuFileActivity menu, int action) {
		menu.findViewById(action).performClick();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void rename(MenuFileActivity menu, String title, String fileName) {
		AlertDialog dialog = dialog(menu, R.id.rename);
		((EditText) dialog.findViewById(R.id.titleEdit)).setText(title);
		((EditText) dialog.findViewById(R.id.fileNameEdit)).setText(fileName);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles so the rename's work and toast are done before the caller checks.
		idle();
	}

	@Test
	public void renameChangesTheTitleOrAlsoTheFile() throws IOException {
		File a = file("a.txt", 1);
		File b = file("b.txt", 2);
		MenuFileActivity menu = menuFor(a);
		// A blank title counts as an empty field: a toast appears and the menu stays open.
		rename(menu, " ", "a");
		assertEquals("A field is empty", ShadowToast.getTextOfLatestToast());
		assertFalse(menu.isFinishing());

		// With the same file name, only the index title changes and the menu closes.
		rename(menu, "Title only", "a");
		assertTrue(menu.isFinishing());
		assertEquals("Title only", row(a, "title"));

		// A new file name renames a.txt to c.txt, keeping the extension, and the colon is dropped
		// from the stored title.
		rename(menuFor(a), "New: name", "c");
		File c = new File(dir, "c.txt");
		assertTrue(c.exists() && !a.exists());
		assertEquals("New name", row(c, "title"));

		rename(menuFor(c), "B", "b"); // b.txt exists: the file takes a timestamp suffix
		// Exactly one name of the form b_digits.txt must exist, and b.txt keeps its 2 bytes, so
		// nothing was overwritten.
		File[] moved = dir.listFiles((d, name) -> name.matches("b_\\d+\\.txt"));
		assertTrue(moved.length == 1 && !c.exists() && b.length() == 2);
		assertEquals("B", row(moved[0], "title"));
	}

	@Test
	public void deleteRemovesFileAndRowOrToasts() throws IOException {
		File a = file("a.txt", 1);
		File b = file("b.txt", 1);
		MainActivity main = filePage();
		MenuFileActivity menu = menuFor(a);
		dialog(menu, R.id.delete).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(menu.isFinishing() && !a.exists());
		// The file page opened beforehand drops the deleted row on its own.
		assertEquals(Arrays.asList("b"), titles(main));

		menu = menuFor(b);
		b.delete(); // gone before the user confirms: the delete fails
		dialog(menu, R.id.delete).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Cannot delete the file", ShadowToast.getTextOfLatestToast());
		assertFalse(menu.isFinishing());
	}
}
