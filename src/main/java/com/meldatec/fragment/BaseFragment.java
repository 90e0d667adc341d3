package com.meldatec.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.provider.MediaStore.MediaColumns;

import com.meldatec.model.Constant;
import com.meldatec.utils.MyUtils;

/**
 * Base for the app's fragments. On creation it records a start page in global preferences, and it
 * turns the saved file sort choice into a MediaStore ORDER BY clause.
 */
public class BaseFragment extends Fragment {
    protected final String TAG = getClass().getSimpleName();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set the start page
		int start_page = 0;
        // Only an exact SearchFragment instance stores 1, while subclasses of it and every other
        // fragment store 0.
        if (getClass() == SearchFragment.class) {
        	start_page = 1;
        }else{
        	start_page = 0;
        }
        MyUtils.putGlobalPrefInt(getActivity(), "start_page", start_page);//store the start page in the preferences for later use
    }

	protected String getSortFiles() {
		String _sort = null;
		int oldPos = MyUtils.getGlobalPrefInt(getActivity(),
				Constant.SPINNER_POSITION_TYPE_FILES_INT, 0);

		// Position 2, for example, gives DATE_ADDED DESC. Any position outside 0 to 5 leaves null,
		// so queries fall back to the provider's default order.
		switch (oldPos) {
		case 0: //1/name ascending
			_sort = MediaColumns.TITLE + " ASC";
			break;
		case 1: //2/name descending
			_sort = MediaColumns.TITLE + " DESC";
			break;
		case 2: //3/date descending
			_sort = MediaColumns.DATE_ADDED + " DESC";
			break;
		
		case 3://4/date ascending
			_sort = MediaColumns.DATE_ADDED + " ASC";
			break;
			
		case 4: //5/size ascending
			_sort = MediaColumns.SIZE + " ASC";
			break;
		case 5://6/size descending
			_sort = MediaColumns.SIZE + " DESC";
			break;
		}

		return _sort;
	}
}
