/*
 * Lists external files whose paths end in one of the app's scanned text types, with a hideable
 * filter box that narrows the list by title. initList builds a FileCursorAdapter and restarts the
 * loader, and the inherited callbacks put the getCursorLoader result into it. Typing runs getNames
 * through the adapter's filter, adding a title match to the same type condition. Tapping a row
 * opens that file for reading.
 */
package com.meldatec.fragment;

import android.app.Activity;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FilterQueryProvider;
import android.widget.TextView;

import ch.backfire.search.R;

import com.meldatec.adapter.FileCursorAdapter;
import com.meldatec.settings.MyApp;
import com.meldatec.utils.MyUtils;
import com.meldatec.view.MyAutoCompleteTextView;

import java.util.ArrayList;
import java.util.HashSet;

public class FileMedia extends DBFragment{
    /**
     * This static field hides the inherited instance LOADER_ID, and getLoaderId reads this one.
     */
    protected static int LOADER_ID = "FileMedia".hashCode();
	

	private MyAutoCompleteTextView mAutocompete;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_files, container, false);
        grid = (AbsListView) rootView.findViewById(R.id.grid);
        mAutocompete = (MyAutoCompleteTextView) rootView.findViewById(R.id.filter);
        
        mAutocompete.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void onTextChanged(CharSequence s, int start, int before, int count){
            	// Each change passes the whole text to the adapter's filter, which calls the
            	// FilterQueryProvider set in initList and shows the cursor it returns.
            	if (adapter != null)
            	adapter.getFilter().filter(s);
                
            }
        });
        mAutocompete.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the Done action is consumed; any other action returns false and gets
				// default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
			    	MyUtils.hideQwuerty(getActivity(), mAutocompete);
			    	mAutocompete.setVisibility(View.GONE);
					handled = true;
				}
				return handled;
			}
        });
        
    	MyUtils.hideQwuerty(getActivity(), mAutocompete);
        initList();
    	return rootView;
    }

	protected void initList() {
		// The names of the cursor columns to display in the view, initialized
		// to the title column
		String[] uiBindFrom = {MediaColumns.TITLE};

		// The view IDs that will display the cursor columns, initialized to the
		// TextView in row_files.xml
		int[] uiBindTo = {R.id.title};

		// The cursor starts as null, and the first real one comes from the loader via
		// onLoadFinished.
		adapter = new FileCursorAdapter(getActivity(), R.layout.row_files, null, uiBindFrom, uiBindTo);
		adapter.setFilterQueryProvider(new FilterQueryProvider() {
			
			@Override
			public Cursor runQuery(CharSequence constraint) {
				String partialItemName = null;

				if (constraint != null)
				{
					partialItemName = constraint.toString();                    
				}

				return getNames(partialItemName);
			}
		});
    	grid.setAdapter(adapter);
    	grid.setTextFilterEnabled(true);
        
        // getLoaderId stays the same, so every initList restarts the one loader of the page and
        // hands it this fragment.
        getActivity().getLoaderManager().restartLoader(getLoaderId(), null, this);

        grid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//open the selected file for reading
				Cursor cursor = (Cursor)parent.getItemAtPosition(position);

				// getItemAtPosition returns the adapter's cursor already moved to the clicked row.
				// These reads rely on getProjection including path, title and MIME type.
				String path = cursor.getString(cursor.getColumnIndex(MediaColumns.DATA));
				String title = cursor.getString(cursor.getColumnIndex(MediaColumns.TITLE));
				String mime = cursor.getString(cursor.getColumnIndex(MediaColumns.MIME_TYPE));

				MyUtils.openFileRead(getActivity(), title, path, mime);
			}
        });
	}
	
	private int getLoaderId(){
		return LOADER_ID;
	}
	
	private Cursor getNames(String partialName) {
		Activity ctx = getActivity(); 
		// With types pdf and txt and the text "rep", this builds TITLE LIKE ? AND (DATA LIKE ? OR
		// DATA LIKE ?) with the arguments %rep%, %.pdf, %.txt. Each type adds its placeholder and
		// argument in the same loop step, so they match whatever order the set iterates in.
		String selection = MediaStore.Files.FileColumns.TITLE + " LIKE ? AND (";
		HashSet<String> typeScan = MyApp.getInstance().getTextTypeScan();
		ArrayList<String> arg = new ArrayList<String>();
		arg.add("%" + partialName + "%");
		for (String item : typeScan) {
			selection += MediaStore.Files.FileColumns.DATA + " LIKE ? OR ";
			arg.add("%." + item);
		}
		// Cutting at the last " OR" drops the trailing " OR " and closes the bracket. In the empty
		// case the argument list holds only the title pattern, which matches the single
		// placeholder.
		if (!typeScan.isEmpty()) {
			selection = selection.substring(0, selection.lastIndexOf(" OR"))
					+ ")";
		} else {
			// With no types only the title is matched, as the loader then lists every file.
			selection = MediaStore.Files.FileColumns.TITLE + " LIKE ?";
		}
		String[] selectionArg = arg.toArray(new String[0]);
		// Runs on the calling thread, which is the filter's worker thread when typing, and uses
		// the same sort order as the loader.
		Cursor cursor = ctx.getContentResolver().query(
				MediaStore.Files.getContentUri("external"), getProjection(),
				selection, selectionArg, getSortFiles());
		return cursor;
	}

	@Override
    protected Loader<Cursor> getCursorLoader(int id, Bundle args) {
		Activity ctx = getActivity();
		String selection = "";
		HashSet<String> typeScan = MyApp.getInstance().getTextTypeScan();
		ArrayList<String> arg = new ArrayList<String>();
		for (String item : typeScan) {
			selection += MediaStore.Files.FileColumns.DATA + " LIKE ? OR ";
			arg.add("%." + item);
		}
		if (!TextUtils.isEmpty(selection)) {
			// With pdf and txt the loop leaves DATA LIKE ? OR DATA LIKE ? OR, and this cut keeps
			// DATA LIKE ? OR DATA LIKE ?. With no types, the selection stays empty and no
			// arguments are passed.
			selection = selection.substring(0, selection.lastIndexOf(" OR"));
		}
		
		String[] searchArgs = arg.toArray(new String[0]);
		
		CursorLoader loader = new CursorLoader(ctx,
				MediaStore.Files.getContentUri("external"), getProjection(),
				selection, searchArgs, getSortFiles());

		return loader;
    }
    
	private String[] getProjection() {
		// CursorAdapter needs the _ID column, and bindView and the click handler read the MIME
		// type, title, path and size columns by name.
		return new String[] { MediaColumns.MIME_TYPE, MediaColumns._ID,
				MediaColumns.TITLE, MediaColumns.DATA, MediaColumns.DATE_ADDED,
				 MediaColumns.SIZE };
    }
	
	



    // Handles a click on the menu button
    public void onMenuButtonPressed() {
		// Toggles the filter box: opening it shows the keyboard and focuses the box, and closing
		// it hides the keyboard first.
		if (mAutocompete.getVisibility() == View.VISIBLE) {
			MyUtils.hideQwuerty(getActivity(), mAutocompete);
			mAutocompete.setVisibility(View.GONE);
		} else {
			MyUtils.showQwuerty(getActivity(), mAutocompete);
			mAutocompete.setVisibility(View.VISIBLE);
			mAutocompete.requestFocus();
		}

    }
    
    
}
