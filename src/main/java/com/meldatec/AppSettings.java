/*
 * Compile-time switches and identifiers that control whether and which AdMob banner ads are shown.
 */
package com.meldatec;

public class AppSettings {
	public static final boolean IS_USE_ADMOB = true;
	public static final String STARTAPP_APP_ID = "YOUR_STARTAPP_APP_ID";
	public static final String ADMOB_BANNER = "YOUR_ADMOB_BANNER_UNIT_ID";
	
	public static final boolean IS_SHOW_BANNER = true;
}
