package com.meldatec.fragment;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.CursorAdapter;

/**
 * Loads a cursor through the LoaderManager and feeds it to a list adapter. Subclasses supply the
 * loader in getCursorLoader and set adapter and grid. The callbacks here swap each finished cursor
 * into the adapter and clear it on reset.
 */
public abstract class DBFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    protected final String TAG = getClass().getSimpleName();
    protected CursorAdapter adapter;
    protected Cursor currentCursor;
    protected Class<?> clz = getClass();
    /**
     * Derived from the runtime class's simple name, so each subclass gets its own id without
     * declaring one.
     */
    protected int LOADER_ID = clz.getSimpleName().hashCode();
    protected AbsListView grid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
    }

    protected abstract Loader<Cursor> getCursorLoader(int id, Bundle args);

    
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    	return getCursorLoader(id, args);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null result, or one that arrives before the adapter exists, is dropped, and
        // currentCursor keeps its old value.
        if (adapter != null && data != null) {
            adapter.swapCursor(data);
            currentCursor = data;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            adapter.swapCursor(null);
        }
    }
}
