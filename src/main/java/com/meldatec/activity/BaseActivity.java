/*
 * Base activity that swaps fragments in the R.id.main container and builds an AdMob smart banner
 * inside the R.id.adView layout. changePage replaces the shown fragment without a back-stack
 * entry, while addPage stacks a new one so back returns to the previous page. The two static
 * volatile flags are shared by every instance, and volatile makes a write on one thread visible to
 * reads on others.
 */
package com.meldatec.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import ch.backfire.search.R;

import com.meldatec.AppSettings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class BaseActivity extends Activity {
	
	public static volatile boolean isOpenText;
	public static volatile boolean isOpenSearchText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Lets the layout resize when the keyboard opens; subclasses can set another mode after
		// calling super, as MainActivity does.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		super.onCreate(savedInstanceState);	
	}	
		
	/**
	 * Null is ignored; replace drops whatever fragment the container held, and with no back-stack
	 * entry a back press leaves the activity instead of restoring it.
	 */
	protected void changePage(Fragment fragment) {		
		if (fragment != null) {
			FragmentManager fm = getFragmentManager();			
			fm.beginTransaction().setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
			.replace(R.id.main, fragment).commit();
		}
	}
	
	protected void addPage(Fragment fragment) {
		if (fragment != null) {
			FragmentManager fm = getFragmentManager();			
			fm.beginTransaction().setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
			.addToBackStack(null)
			.add(R.id.main, fragment).commit();
		}	
	}	
			
	/**
	 * Needs a content view that holds R.id.adView, so it must run after setContentView or
	 * findViewById returns null; each call adds one more AdView to that container.
	 */
	public void showAds() {
		RelativeLayout adView = (RelativeLayout) findViewById(R.id.adView);
		adView.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams bannerParameters =
		        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		bannerParameters.addRule(RelativeLayout.CENTER_VERTICAL);
		
		AdView admob = new AdView(this);
		admob.setAdUnitId(AppSettings.ADMOB_BANNER);
		admob.setAdSize(AdSize.SMART_BANNER);
		AdRequest adRequest = new AdRequest.Builder().build();
		admob.loadAd(adRequest);			
		adView.addView(admob, bannerParameters);
		
	}	
}
