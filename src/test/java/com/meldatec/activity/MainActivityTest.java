package com.meldatec.activity;

import android.widget.Spinner;

import ch.backfire.search.R;

import com.meldatec.fragment.SearchFragment;

import mediastore.MediaFilesProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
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
}
