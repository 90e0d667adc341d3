package com.meldatec;

import android.app.Activity;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.meldatec.activity.MainActivity;
import com.meldatec.utils.MyUtils;

import java.io.File;

import mediastore.MediaFilesProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host here: the device's media index (the stand-in in
 * stubs/) over the folder given by -Dfiles (default: the host's empty external storage), then
 * MainActivity launched as Android launches it, and what its first screen shows printed.
 * Run: mvn -q test -Dtest=AppStart [-Dfiles=DIR] [-Dstart_page=0 (file page) or 1 (search page)]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		String files = System.getProperty("files");
		if (files != null && !files.isEmpty()) {
			ShadowEnvironment.setExternalStorageDirectory(new File(files).getAbsoluteFile().toPath());
		}
		Robolectric.setupContentProvider(MediaFilesProvider.class, "media");
		String page = System.getProperty("start_page");
		if (page != null && !page.isEmpty()) {
			MyUtils.putGlobalPrefInt(RuntimeEnvironment.getApplication(), "start_page", Integer.parseInt(page));
		}
		// The file page's CursorLoader runs its query at once, so the first screen shows its rows.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		System.out.println("== " + activity.getTitle() + " (files from "
				+ Environment.getExternalStorageDirectory() + ")");
		print(activity.getWindow().getDecorView(), "");
		Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
		activity.onCreateOptionsMenu(menu);
		StringBuilder sb = new StringBuilder("menu:");
		for (int i = 0; i < menu.size(); i++) {
			sb.append(" [").append(menu.getItem(i).getTitle()).append("]");
		}
		System.out.println(sb);
	}

	static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof Spinner) {
			SpinnerAdapter adapter = ((Spinner) view).getAdapter();
			StringBuilder sb = new StringBuilder(indent + "spinner:");
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				sb.append(i == ((Spinner) view).getSelectedItemPosition() ? " *" : " ")
						.append(adapter.getItem(i));
			}
			System.out.println(sb);
			return;
		}
		String value = view instanceof TextView ? String.valueOf(((TextView) view).getText()).replace("\n", " / ") : "";
		if (value.isEmpty() && view.getContentDescription() != null) {
			value = "(" + view.getContentDescription() + ")";
		}
		if (!value.isEmpty()) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + value);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
