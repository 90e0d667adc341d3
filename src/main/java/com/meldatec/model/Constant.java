/*
 * Shared keys and fixed values for the app: intent extra names, preference and spinner keys, a
 * folder name, the plain-text MIME type and a request code. The scanning service reads EXTRA_PARAM
 * from its start intent and puts EXTRA_ACTION, EXTRA_NAME, EXTRA_SIZE and EXTRA_PERCENT on its
 * broadcasts.
 */
package com.meldatec.model;

public class Constant {

	public static final int REQUEST_VOICE_SEARCH = 10;

	public final static String SPINNER_POSITION_FILE_TYPE = "SPINNER_POSITION_FILE_TYPE";
	public static final String SPINNER_POSITION_TYPE = "SPINNER_POSITION_TYPE";
	public static final String SPINNER_MAX_RESULT = "SPINNER_MAX_RESULT";
	public static final String SPINNER_POSITION_TYPE_FILES_INT = "SPINNER_POSITION_TYPE_FILES_INT";
	public static final String PREF_IS_FIRST_START_APP = "PREF_IS_FIRST_START_APP";
	public static final String PREF_SEARCH_TEXT_TYPE_SEARCH = "PREF_SEARCH_TEXT_TYPE_SEARCH";
	


	public static final String FOLDER_APP = "Fast Search Text Pro";


	/**
	 * Changing a value here breaks any sender and receiver that still exchange extras under the
	 * old key.
	 */
	public static final String EXTRA_TYPE = "EXTRA_TYPE";
	public static final String EXTRA_BOOKS_LIST = "EXTRA_BOOKS_LIST";

	public static final String EXTRA_PERCENT = "EXTRA_PERCENT";
	public static final String EXTRA_SIZE = "EXTRA_SIZE";
	public static final String EXTRA_NAME = "EXTRA_NAME";
	public static final String EXTRA_ACTION = "EXTRA_ACTION";
	public static final String EXTRA_PARAM = "EXTRA_PARAM";
	public static final String EXTRA_ID = "EXTRA_ID";
	public static final String CHECKBOX_FILENAME = "CHECKBOX_FILENAME";

	
	public static final String MIME_TYPE_TEXT ="text/plain";
	
	




}
