/*
 * Runs the text reader end to end under Robolectric. Each test opens it through the app's helpers
 * or the TextReader builder, started() builds the activity from the intent that call left on the
 * application, and idle() waits out the background load. Assertions read only what the reader
 * shows: its text, the bold spans that bold() joins, the page button marked blue and the action
 * bar title. Files go to a TemporaryFolder in a chosen charset, so decoding is checked against
 * exact bytes.
 */
package com.evvador;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meldatec.utils.MyUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TextReaderActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	Activity app = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Writes text in charset to a fresh temp file and returns its path.
	 */
	String path(String text, String charset) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), text.getBytes(charset));
		return f.getPath();
	}

	/**
	 * Numbers lines from 1, so each line names its own number: lines(2, " x") gives "1 x",
	 * newline, "2 x", newline.
	 */
	static String lines(int count, String line) {
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= count; i++) {
			sb.append(i).append(line).append('\n');
		}
		return sb.toString();
	}

	// The reader that TextReader started last, run until its worker is done and its text shown, or it has closed.
	TextReaderActivity started() throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		TextReaderActivity a = Robolectric.buildActivity(TextReaderActivity.class, intent).setup().get();
		idle(a);
		return a;
	}

	void idle(TextReaderActivity a) throws Exception {
		shadowOf(getMainLooper()).idle(); // a dialog's button click runs here,
		a.mExecutor.submit(() -> {}).get(); // and a rebuild from the settings on the worker
		// Polls every 10 ms, at most 500 rounds (about five seconds), while the worker runs or the
		// progress bar shows, and stops once the reader finishes. Each round drains the main
		// looper so the worker's posted results are applied.
		for (int n = 0; n < 500 && !a.isFinishing() && (a.isExecutin || a.findViewById(R.id.progress).getVisibility() == View.VISIBLE); n++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Opens path as a search hit titled long at the given line, highlighting snippet. A null line
	 * and snippet open it with neither.
	 */
	TextReaderActivity hit(String path, String line, String snippet) throws Exception {
		MyUtils.openTxtSearch(app, "long", path, line, "q", snippet, "text/plain");
		return started();
	}

	static TextView view(Activity a, int id) {
		return (TextView) a.findViewById(id);
	}

	static String text(Activity a) {
		return view(a, R.id.content).getText().toString();
	}

	static String bold(Activity a) {
		CharSequence t = view(a, R.id.content).getText();
		String res = "";
		// Joins the text of every bold span in getSpans order. Other styles are skipped, and
		// unstyled text gives an empty string.
		for (StyleSpan b : t instanceof Spanned ? ((Spanned) t).getSpans(0, t.length(), StyleSpan.class) : new StyleSpan[0]) {
			if (b.getStyle() == Typeface.BOLD) {
				res += t.subSequence(((Spanned) t).getSpanStart(b), ((Spanned) t).getSpanEnd(b));
			}
		}
		return res;
	}

	static final int[] PAGES = { R.id.one, R.id.two, R.id.three, R.id.four, R.id.five };

	// The page whose button is marked.
	static int page(Activity a) {
		for (int i = 0; i < 5; i++) {
			if (view(a, PAGES[i]).getCurrentTextColor() == Color.BLUE) {
				return i + 1;
			}
		}
		return 0;
	}

	static void seekBars(View v, List<SeekBar> out) {
		if (v instanceof SeekBar) {
			out.add((SeekBar) v);
		}
		// Walks the tree depth first, so the picker's bars come in layout order; the test then
		// treats them as red, green and blue.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			seekBars(((ViewGroup) v).getChildAt(i), out);
		}
	}

	@Test
	public void readsFilesOpenedFromTheFilePageAndFromAHit() throws Exception {
		String utf8 = "Grüße aus Zürich\nzweite Zeile\n";
		MyUtils.openFileRead(app, "short.txt", path(utf8, "UTF-8"), "text/plain");
		TextReaderActivity a = started();
		assertEquals("short.txt", a.getActionBar().getTitle());
		assertEquals(utf8, text(a));

		// Sixty lines in windows-1251. Matching the text exactly needs the reader to pick that
		// charset, and since the phrase recurs on every line, bold() need only start with it.
		String cyrillic = lines(60, " Всё смешалось в доме Облонских. Жена узнала, что муж был в связи с гувернанткой.");
		MyUtils.openTxtSearch(app, "ru.txt", path(cyrillic, "windows-1251"), "3", "q", "в доме <B>Облонских</B>", "text/plain");
		a = started();
		assertEquals("(3) ru.txt", a.getActionBar().getTitle());
		assertEquals(cyrillic, text(a));
		assertTrue(bold(a).startsWith("в доме Облонских"));

		a = hit(path(lines(1003, " lorem ipsum dolor sit amet"), "UTF-8"), "450", "<B>450</B> lorem");
		assertEquals("(450) long", a.getActionBar().getTitle());
		assertEquals(View.VISIBLE, a.findViewById(R.id.pagination).getVisibility());
		assertEquals(3, page(a));
		assertTrue(text(a).startsWith("401 lorem") && text(a).endsWith("\n600 lorem ipsum dolor sit amet\n"));
		assertEquals("450 lorem", bold(a));
	}

	@Test
	public void pagesHoldEveryLineAndAHitOpensItsPage() throws Exception {
		String long1003 = lines(1003, " lorem ipsum dolor sit amet");
		String path = path(long1003, "UTF-8");
		int[] line = { 1, 200, 201, 800, 801, 1003 };
		int[] page = { 1, 1, 2, 4, 5, 5 };
		for (int i = 0; i < line.length; i++) {
			TextReaderActivity a = hit(path, "" + line[i], line[i] + " lorem");
			assertEquals("line " + line[i], page[i], page(a));
			assertEquals(line[i] + " lorem", bold(a));
		}
		// A line past the end (the file shrank since the scan) opens the last page.
		assertEquals(5, page(hit(path, "1100", "1100 lorem")));
		// Opened without a line. Clicking the five buttons in turn and joining their text must
		// give back the file exactly, so no line is lost or repeated at an edge.
		TextReaderActivity a = hit(path, null, null);
		String all = "";
		for (int id : PAGES) {
			a.findViewById(id).performClick();
			idle(a);
			all += text(a);
		}
		assertEquals(long1003, all);
		assertEquals(5, page(a));
		// Line numbers rebuild the text from page one.
		shadowOf(a).clickMenuItem(R.id.menuSettingReader);
		AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) settings.findViewById(R.id.checkboxLineNumber)).setChecked(true);
		settings.getButton(BUTTON_POSITIVE).performClick();
		idle(a);
		assertTrue(text(a).startsWith("1\t\t1 lorem"));
		assertEquals(1, page(a));
		// Both limits must be passed: 200 lines of over 20,000 characters, 1003 short lines.
		String wide = " lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore";
		// The wide line is 100 characters, so 200 lines pass 20,000 characters without passing 200
		// lines. The 1003 lines hold a number alone and stay short. Neither text is paged.
		for (String text : new String[] { lines(200, wide), lines(1003, "") }) {
			assertEquals(View.GONE, hit(path(text, "UTF-8"), null, null).findViewById(R.id.pagination).getVisibility());
		}
	}

	@Test
	public void lineNumbersRawTextAndHighlight() throws Exception {
		String path = path("the <i>sun</i> &amp; moon\nsun\n", "UTF-8");
		// Odd i sets raw text, which keeps the markup as written. An i of 2 or more adds line
		// numbers, each the number and two tabs. Rendered text shows the italic tags as plain sun
		// and &amp; as &.
		String[] expected = { "the sun & moon\nsun\n", "the <i>sun</i> &amp; moon\nsun\n",
				"1\t\tthe sun & moon\n2\t\tsun\n", "1\t\tthe <i>sun</i> &amp; moon\n2\t\tsun\n" };
		for (int i = 0; i < 4; i++) {
			MyUtils.putGlobalPrefBoolean(app, TextReaderActivity.PREF_READER_RAW_TEXT, i % 2 == 1);
			MyUtils.putGlobalPrefBoolean(app, TextReaderActivity.PREF_READER_LINE_NUMBER, i >= 2);
			TextReaderActivity a = hit(path, "2", "<B>sun</B>");
			assertEquals(expected[i], text(a));
			// Rendered text bolds sun on both lines, so bold() gives sunsun; raw text has no bold.
			assertEquals(i % 2 == 1 ? "" : "sunsun", bold(a));
		}
	}

	@Test
	public void settingsChangeTheTextAndAreKept() throws Exception {
		String path = path("alpha\nbeta\n", "UTF-8");
		MyUtils.openTxt(app, "t", path);
		TextReaderActivity a = started();
		shadowOf(a).clickMenuItem(R.id.menuSettingReader);
		AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		SeekBar size = (SeekBar) settings.findViewById(R.id.seekBar);
		assertEquals(4, size.getProgress());
		settings.findViewById(R.id.colorPicker).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		List<SeekBar> rgb = new ArrayList<SeekBar>();
		seekBars(picker.getWindow().getDecorView(), rgb);
		// Red 255, green 0, blue 0, which the reader must show as Color.RED.
		rgb.get(0).setProgress(255);
		rgb.get(1).setProgress(0);
		rgb.get(2).setProgress(0);
		picker.getButton(BUTTON_POSITIVE).performClick();
		size.setProgress(6);
		((CheckBox) settings.findViewById(R.id.checkboxLineNumber)).setChecked(true);
		settings.getButton(BUTTON_POSITIVE).performClick();
		idle(a);
		// A second reader on the same file must show the same colour, size and numbering, so the
		// settings are stored rather than only applied.
		MyUtils.openTxt(app, "t", path);
		for (TextReaderActivity r : new TextReaderActivity[] { a, started() }) {
			assertEquals(Color.RED, view(r, R.id.content).getCurrentTextColor());
			assertEquals(16f, view(r, R.id.content).getTextSize(), 0.01);
			assertEquals("1\t\talpha\n2\t\tbeta\n", text(r));
		}
	}

	@Test
	public void shareSendsTheCopiedTextElseTheWholeText() throws Exception {
		MyUtils.openTxt(app, "t", path("alpha\nbeta\n", "UTF-8"));
		TextReaderActivity a = started();
		ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newRawUri("", Uri.parse("content://media/1"))); // a clip with no text
		clipboard.setPrimaryClip(ClipData.newPlainText("", "beta"));
		// Two shares in a row with the clipboard untouched: the first must send the copied text,
		// the second the whole file.
		String[] sent = { "beta", "alpha\nbeta\n" };
		for (String text : sent) {
			shadowOf(a).clickMenuItem(R.id.menuShare);
			Intent chooser = shadowOf(a).getNextStartedActivity();
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
		}
	}

	@Test
	public void textReaderOpensTheReaderWithItsValues() throws Exception {
		TextReader.context(app).title("Notes").path(path("alpha\nbeta gamma\n", "UTF-8")).content("not shown").highlight("beta").line("2").open();
		TextReaderActivity a = started();
		assertEquals("(2) Notes", a.getActionBar().getTitle());
		assertEquals("alpha\nbeta gamma\n", text(a));
		assertEquals("beta", bold(a));

		// With no path the content is shown.
		TextReader.context(app).title("Note").content("first line\nsecond line\n").highlight("second").open();
		a = started();
		assertEquals("Note", a.getActionBar().getTitle());
		assertEquals("first line\nsecond line\n", text(a));
		assertEquals("second", bold(a));
	}

	@Test
	public void missingAndEmptyFilesAreRefused() throws Exception {
		String missing = tmp.getRoot() + "/none.txt";
		String[] paths = { missing, path("", "UTF-8") };
		String[] toasts = { "Cannot find the file\n" + missing, "Cannot read the file" };
		for (int i = 0; i < 2; i++) {
			// Clears older toasts so the count covers this open only. Each failure shows exactly
			// one toast and closes the reader.
			ShadowToast.reset();
			MyUtils.openTxt(app, "t", paths[i]);
			TextReaderActivity a = started();
			shadowOf(getMainLooper()).idle();
			assertTrue(a.isFinishing());
			assertEquals(1, ShadowToast.shownToastCount());
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
	}
}
