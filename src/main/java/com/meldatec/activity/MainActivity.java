/*
 * Main screen that shows either the search page or the file list in the shared container, picked
 * at start from the "start_page" preference. isSearchMenu records which page is shown, and
 * onPrepareOptionsMenu reads it to set the action icons whenever the menu is invalidated. The
 * switch item forwards to the current fragment's own handler, but not from the search page while
 * the scanning service runs. Leaving needs two back presses within three seconds, timed by a
 * runnable on mHandler.
 */
package com.meldatec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import ch.backfire.search.R;

import com.meldatec.fragment.BaseFragment;
import com.meldatec.fragment.FileMedia;
import com.meldatec.fragment.SearchFragment;
import com.meldatec.service.ScanningTextFilesService;
import com.meldatec.settings.SettingsActivity;
import com.meldatec.utils.MyUtils;

import java.util.concurrent.TimeUnit;

public class MainActivity extends BaseActivity {

	private ImageButton mSortButton;
	/**
	 * True means the search page icons are shown; the default matches the default start page value
	 * of 1.
	 */
	private boolean isSearchMenu = true;
	/**
	 * True until the first back press; a delayed runnable sets it back, so only a second press
	 * within the window exits.
	 */
	private boolean isExitFirst = true;
	private Handler mHandler = new Handler();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_main);

		// 1 opens the search page, anything else the file list
		int startPage = MyUtils.getGlobalPrefInt(this, "start_page", 1);		
		if(startPage == 1){
			isSearchMenu = true;
			changePage(new SearchFragment());
		}else{
			isSearchMenu = false;
			changePage(new FileMedia());
		}		
		// Forces onPrepareOptionsMenu to run again so the icons match the page chosen above.
		invalidateOptionsMenu();
		// Runs after setContentView because it looks up R.id.adView in the inflated layout.
		showAds();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {		
		// Items are addressed by position in main_menu, so reordering that menu changes which item
		// receives each icon.
		if(isSearchMenu){
			menu.getItem(2).setIcon(R.drawable.ic_search_blue);
			menu.getItem(1).setIcon(R.drawable.ic_file_gray);
			menu.getItem(0).setIcon(R.drawable.ic_scan);
		}else{
			menu.getItem(2).setIcon(R.drawable.ic_search);
			menu.getItem(1).setIcon(R.drawable.ic_file_blue);
			menu.getItem(0).setIcon(R.drawable.ic_filter);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Only the branches that change the page set the flag, so settings and a refused switch
		// keep the icons of the page shown.
		switch (item.getItemId()) {
		case android.R.id.home:
		    finish();
		    break;
		    
		case R.id.menuSwitch:
			// If the container holds no fragment, baseFrag is null, neither instanceof test passes
			// and the item does nothing.
			BaseFragment baseFrag = (BaseFragment) getFragmentManager().findFragmentById(R.id.main);
			if (baseFrag instanceof SearchFragment) {
				// The search page's switch action is refused while files are being scanned; the
				// message is shown and the page stays as it is.
				if(ScanningTextFilesService.isScanning()){
					MyUtils.showShortMsg(this, R.string.please_wait_while_scaning_files);
					break;
				}
				((SearchFragment) baseFrag).onMenuButtonPressed();
				isSearchMenu = true;
			}else if(baseFrag instanceof FileMedia){
				((FileMedia) baseFrag).onMenuButtonPressed();
				isSearchMenu = false;
			}
			break;			
			
		case R.id.menuBooks:
			isSearchMenu = false;
			invalidateOptionsMenu();
			changePage(new FileMedia());
			break;

		case R.id.menuSearch:
			isSearchMenu = true;
			invalidateOptionsMenu();
			changePage(new SearchFragment());
			break;
			
		case R.id.menuSettings:
			Intent i = new Intent(this, SettingsActivity.class);
			startActivity(i);
			break;

		default:
			// Items not handled here go to the superclass, and its return value is passed on.
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	@Override
	public void onBackPressed() {
		// Require a second back press within three seconds to exit
		if(isExitFirst){
			isExitFirst = false;
			Toast.makeText(this, R.string.press_again_to_exit, Toast.LENGTH_SHORT).show();
			// Resets the flag after TimeUnit.SECONDS.toMillis(3), which is 3000 ms, so a press
			// four seconds later counts as a first press again.
			mHandler.postDelayed(new Runnable(){
				@Override
				public void run() {
					isExitFirst = true;
				}				
			}, TimeUnit.SECONDS.toMillis(3));
		}else{
			// Clears the pending reset before the activity closes so it cannot run afterwards.
			mHandler.removeCallbacksAndMessages(null);
			super.onBackPressed();
		}
	}	
}
