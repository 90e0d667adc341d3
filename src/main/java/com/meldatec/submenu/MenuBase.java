/*
 * Base activity for per-item menus. It reads the item id from the launching intent and takes the
 * application's image helper, then offers three dialogs that subclasses can open. showInfo builds
 * an HTML summary of a file's permissions, modification time and path. deleteMedia and renameMedia
 * confirm the action and pass the id and path to MySqlUtils. They close the activity when that
 * call reports success, and otherwise show a toast.
 */
package com.meldatec.submenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import ch.backfire.search.R;

import com.meldatec.model.Constant;
import com.meldatec.settings.MyApp;
import com.meldatec.utils.MyImageUtil;
import com.meldatec.utils.MySqlUtils;
import com.meldatec.utils.MyUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MenuBase extends Activity {

	protected static final String TAG = "MenuActivity";
	protected StringBuilder mInfoSB = new StringBuilder();

	protected MyApp mApp;
	protected String mFileId;
	protected MyImageUtil mMyImageUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Null when the intent has no "id" extra. It is passed unchanged to the database helpers.
		mFileId = getIntent().getStringExtra("id");
		mApp = MyApp.getInstance();
		mMyImageUtil = mApp.getMyImageUtil();

	}

	/**
	 * data is a file path, and info is HTML placed before the file lines. Nothing is shown for a
	 * null or empty path. Each line is a bold label and a value ended by <br>, and the whole text
	 * is parsed with Html.fromHtml.
	 */
	protected void showInfo(String title, String data, String info) {

	  if (!TextUtils.isEmpty(data)) {
		  
		  StringBuilder sb = new StringBuilder();
		  sb.append(info);

				File file = new File(data);
				String fullPath = file.getAbsolutePath();
				String canReadStr = file.canRead() ? getString(R.string.yes)
						: getString(R.string.no);
				sb.append(MyUtils.getBoldString(getString(R.string.can_read)))
						.append(canReadStr).append("<br>");

				String canWriteStr = file.canWrite() ? getString(R.string.yes)
						: getString(R.string.no);
				sb.append(MyUtils.getBoldString(getString(R.string.can_write)))
						.append(canWriteStr).append("<br>");

				String canExecuteStr = file.canExecute() ? getString(R.string.yes)
						: getString(R.string.no);
				sb.append(MyUtils.getBoldString(getString(R.string.can_execute)))
						.append(canExecuteStr).append("<br>");

				// lastModified returns 0 for a missing file, so such a file shows the epoch date.
				Date d = new Date(file.lastModified());
				SimpleDateFormat df = new SimpleDateFormat("d MMM yyyy (HH:mm)",
						Locale.getDefault());
				sb.append(MyUtils.getBoldString(getString(R.string.modified)))
						.append(df.format(d)).append("<br>");

				if (!TextUtils.isEmpty(fullPath)) {
					sb.append(MyUtils.getBoldString(getString(R.string.fullPath)))
							.append(fullPath).append("<br>");
				}

	
		AlertDialog.Builder builder = new AlertDialog.Builder(MenuBase.this);
		// Concatenating "" turns a null title into the text "null".
		builder.setTitle(title + "");
		builder.setMessage(Html.fromHtml(sb.toString() + ""));
		builder.setNegativeButton(R.string.close,
				new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	  }

	}

	/**
	 * Asks for confirmation showing the title and path. On OK, removeMedia receives the intent's
	 * id and the path. An exception is handled the same as a false result: a toast appears and the
	 * activity stays open.
	 */
	protected void deleteMedia(String title, final String data) {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		final Activity base = this;
		String deleteBody = getString(R.string.dialog_delete_from_media_title)
				+ " ";
		adb.setTitle(deleteBody);
		adb.setMessage(deleteBody + title + " ?" +"\n"+ data);
		adb.setPositiveButton(R.string.ok,
				new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						try {
							boolean result = MySqlUtils.removeMedia(base, mFileId,
									data);
							if (result) {
								// The item is gone, so this menu closes.
								finish();
							} else {
								Toast.makeText(base, R.string.cannot_delete_file,
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Toast.makeText(base, R.string.cannot_delete_file,
									Toast.LENGTH_SHORT).show();
						}

					}
				});
		adb.setNegativeButton(R.string.cancel,
				new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});

		final AlertDialog alert = adb.create();
		alert.show();
	}

	protected void renameMedia(String title, final String data) {
		Log.i("renameMedia()", "");

		final String fileName = MyUtils.getFilename(data);

		final AlertDialog.Builder adb;
		LayoutInflater factory = LayoutInflater.from(this);
		final View dialog_layout = factory.inflate(
				R.layout.dialog_edit_title_filename, null);
		final EditText titleEdit = (EditText) dialog_layout
				.findViewById(R.id.titleEdit);
		final EditText fileNameEdit = (EditText) dialog_layout
				.findViewById(R.id.fileNameEdit);
		final CheckBox fileNameCheckbox = (CheckBox) dialog_layout
				.findViewById(R.id.fileNameCheckbox);
		final Activity base = this;

		// The checkbox state persists under CHECKBOX_FILENAME and is saved again on both OK and
		// Cancel.
		final boolean isChecked = MyUtils.getPrefBoolean(this, Constant.CHECKBOX_FILENAME,
				false);
		fileNameCheckbox.setChecked(isChecked);

		titleEdit.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// While the box is checked, each edit to the title is copied into the filename, so
				// typing the title "report" sets the filename to "report".
				if (fileNameCheckbox.isChecked()) {
					fileNameEdit.setText(s);
				}
			}

			public void afterTextChanged(Editable s) {
			}
		});
		fileNameCheckbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking the box locks the filename field. Unchecking unlocks it and
						// restores the original filename, discarding any mirrored text.
						fileNameEdit.setEnabled(!isChecked);
						if (!isChecked) {
							fileNameEdit.setText(fileName);
						}
					}
				});

		try {
			// Order matters here. If the box is checked, setting the title copies it into the
			// filename field, and the next lines put the original filename back. A null title
			// leaves the title field empty.
			titleEdit.setText(title);
			titleEdit.setSelection(titleEdit.length());
			fileNameEdit.setText(fileName);
			fileNameEdit.setSelection(fileName.length());
		} catch (Exception e) {

		}

		adb = new AlertDialog.Builder(this);
		adb.setTitle(R.string.rename);

		adb.setPositiveButton(R.string.ok,
				new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						/* User clicked OK so do some stuff */

						try {
							MyUtils.putPrefBoolean(base, Constant.CHECKBOX_FILENAME,
									fileNameCheckbox.isChecked());
							String newTitle = titleEdit.getText().toString()
									.trim();
							String newFilename = fileNameEdit.getText()
									.toString().trim();
							// Values are trimmed first, so a field of only spaces counts as empty.
							// The toast appears and nothing is renamed, but the dialog still
							// closes.
							if (TextUtils.isEmpty(newTitle)
									|| TextUtils.isEmpty(newFilename)) {
								Toast.makeText(base, R.string.empty_field,
										Toast.LENGTH_SHORT).show();
							} else {

								// Tells renameMedia whether the filename differs from the
								// original. Changing only the title passes false.
								boolean isRenameFile = !newFilename.equals(fileName);
								boolean result = MySqlUtils.renameMedia(base, mFileId,
										newTitle, newFilename, data,
										isRenameFile);
								if (result) {
									finish();
								} else {
									Toast.makeText(base, R.string.cannot_rename_file,
											Toast.LENGTH_SHORT).show();
								}
							}

						} catch (Exception e) {
							Toast.makeText(base, R.string.cannot_rename_file,
									Toast.LENGTH_SHORT).show();
						}

					}
				});
		adb.setNegativeButton(R.string.cancel,
				new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						// Saving here too means Cancel also remembers the checkbox choice.
						MyUtils.putPrefBoolean(base, Constant.CHECKBOX_FILENAME,
								fileNameCheckbox.isChecked());
						/* User clicked cancel so do some stuff */
						dialog.cancel();
						return;
					}
				});
		final AlertDialog dialog = adb.setView(dialog_layout).create();
		dialog.show();

	}

}
