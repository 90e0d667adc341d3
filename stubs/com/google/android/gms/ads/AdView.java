// Stand-in for the ad banner view: the ad service is not rebuilt here, so this is an empty
// FrameLayout that takes the banner's place in the layout and never shows an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	private String mAdUnitId;
	private AdSize mAdSize;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		mAdSize = adSize;
	}

	/**
	 * Loads nothing: the banner stays empty.
	 */
	public void loadAd(AdRequest request) {
	}
}
