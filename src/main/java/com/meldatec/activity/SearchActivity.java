/*
 * Runs a Lucene search over the index in the app's private "index" directory and shows the hits
 * grouped by book in an expandable list. init reads the book names and SearchParameters from the
 * launching intent and runs search on a single-thread executor. There the parameter type picks how
 * the query is built, hits are filtered by book name, given a highlighted snippet and grouped by
 * name. The groups are then posted through mHandler to the UI thread for display. An empty index,
 * no hits or any exception shows a message and closes the screen, and tapping a hit opens that
 * book at the hit's page.
 */
package com.meldatec.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import ch.backfire.search.R;

import com.meldatec.AppSettings;
import com.meldatec.adapter.ExpListAdapter;
import com.meldatec.model.Constant;
import com.meldatec.model.SearchGroupModel;
import com.meldatec.model.SearchItemModel;
import com.meldatec.model.SearchParameters;
import com.meldatec.utils.MySqlUtils;
import com.meldatec.utils.MyUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.SimpleAnalyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.FieldCacheTermsFilter;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.FuzzyQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.QueryScorer;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

public class SearchActivity extends Activity implements View.OnClickListener {

	private static final String TAG = SearchActivity.class.getSimpleName();

	/**
	 * Book names taken from the intent; used as the name filter when no single book is chosen.
	 */
	private ArrayList<String> mBookList;	


	private FSDirectory mFileDir;
	private File mIndexDir;
	/**
	 * Opened at the start of search and closed once the hits are read, so it is only valid inside
	 * that method.
	 */
	private IndexSearcher mIndexSeracher;
	
	private RelativeLayout mProgressContainer;
	private ExpandableListView mList;
	private ExecutorService mExecutor;
	/**
	 * Created on the main thread in init, so runnables the worker posts to it run on the UI
	 * thread.
	 */
	private Handler mHandler;
	private String mQueryStr;
	private SearchParameters mSearchParameters;
	
	/**
	 * Mirrors BaseActivity.showAds, since this class extends Activity directly; it needs
	 * R.id.adView from activity_search, so it runs after setContentView.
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
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_search, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		switch (item.getItemId()) {
		case android.R.id.home:
		    finish();
		    break;
		    
		case R.id.menuCollapseAll:
			collapseAllGroups();
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		
		return result;
	}
	
	private void collapseAllGroups(){
		int size = mList.getCount();
		for(int i = 0; i < size; i++){
			mList.collapseGroup(i);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		ActionBar actionBar = getActionBar();
		if(actionBar != null){
			// A failure here is only logged and does not stop the screen from opening.
			try{
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setDisplayShowHomeEnabled(true); 
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		showAds();
		init();
	}
	
	@Override
	protected void onDestroy() {
		// Null when init closed the screen early; shutdown accepts no new tasks but lets a running
		// search finish.
		if (mExecutor != null) {
			mExecutor.shutdown();
		}
		super.onDestroy();
	}

	/**
	 * listFiles returns null when the path is not a readable directory, so both null and zero
	 * entries count as no index.
	 */
	private boolean checkDir(File indexDir) {
		File[] files = indexDir.listFiles();
		return files != null && files.length > 0;
	}

	private void init() {		
		// getDir creates the directory when it is missing, so an empty directory means no index
		// has been built yet.
		mIndexDir = getDir("index", Context.MODE_PRIVATE);
		if (!checkDir(mIndexDir)) {
			MyUtils.showShortMsg(this, R.string.nothing_found, mHandler);
			finish();
		} else {
			ActionBar ab = getActionBar();
			ab.setDisplayHomeAsUpEnabled(true);

			mExecutor = Executors.newSingleThreadExecutor();
			mHandler = new Handler();
			Intent i = getIntent();
			mBookList = i.getStringArrayListExtra(Constant.EXTRA_BOOKS_LIST);
			mSearchParameters = (SearchParameters) i.getSerializableExtra(Constant.EXTRA_PARAM);
			
			mProgressContainer = (RelativeLayout)findViewById(R.id.progressContainer);
			mList = (ExpandableListView)findViewById(R.id.list);
			mList.setGroupIndicator(null);
			mProgressContainer.setOnClickListener(this);
			// The progress overlay stays up until the posted runnable in createExpandableList
			// hides it.
			mProgressContainer.setVisibility(View.VISIBLE);
			mExecutor.execute(new Runnable() {
				@Override
				public void run() {
					try {						
						search();								
						// The query is stored only when search returned without throwing.
						MySqlUtils.saveSearchQuery(SearchActivity.this, mSearchParameters.query);
					} catch (Exception e) {						
						e.printStackTrace();
						// Any failure, including an unknown search type, shows its message and
						// closes the screen; String.valueOf turns a null message into text.
						MyUtils.showShortMsg(SearchActivity.this, String.valueOf(e.getLocalizedMessage()), mHandler);
						finish();
					}
				}
			});
		}

	}

	/**
	 * Values of SearchParameters.type; any other value makes search throw
	 * IllegalArgumentException.
	 */
	private final static int DEFAULT_HIT = 0;
	private final static int PHRASE_HIT = 1;
	private final static int KEYWORD_HIT = 2;
	private final static int WILDCARD_HIT = 3;
	private final static int FUZZY_HIT = 4;
	
	

	public void search() throws Exception {
		mQueryStr = mSearchParameters.query;	
		String filterBook = mSearchParameters.filterBook;
		int type = mSearchParameters.type;
		int maxResult = mSearchParameters.maxResult;
		
		Log.i("mSearchParameters", mSearchParameters.toString());
		
		// Zero means no limit was given, so the search keeps at most the top 100 hits.
		if(maxResult == 0){
			maxResult = 100;
		}
	
		ArrayList<SearchGroupModel> group = new ArrayList<SearchGroupModel>();
		Highlighter highlighter = null;
		SearchGroupModel sm;
		SearchItemModel im;

		HashMap<String, SearchGroupModel> map = new HashMap<String, SearchGroupModel>();
	
		mFileDir = FSDirectory.open(mIndexDir);
		Log.i("|||", mFileDir.getFile().getAbsolutePath());
	    mIndexSeracher = new IndexSearcher(mFileDir);
		Query q = null;
		TopDocs hits = null;
		// The same StandardAnalyzer parses DEFAULT and PHRASE queries and splits the stored text
		// into highlight fragments for every type.
		Analyzer analyzer = new StandardAnalyzer(Version.LUCENE_30);
		
		switch (type) {
		case DEFAULT_HIT: {
			QueryParser parser = new QueryParser(Version.LUCENE_30,
					"contents", analyzer);
			q = parser.parse(mQueryStr);
			break;
		}

		case PHRASE_HIT: {
			QueryParser parser = new QueryParser(Version.LUCENE_30,
					"contents", analyzer);
			// Wrapping the input in quotes makes the parser build a phrase query, so the words
			// must appear next to each other in order.
			q = parser.parse("\"" + mQueryStr + "\"");
			break;
		}

		case KEYWORD_HIT: {
			QueryParser parser = new QueryParser(Version.LUCENE_30,
					"contents", new SimpleAnalyzer());
			q = parser.parse(mQueryStr);
			break;
		}

		case WILDCARD_HIT: {
			// WILDCARD and FUZZY skip the analyzer: the input becomes one term exactly as typed,
			// case and spaces included.
			Term term = new Term("contents", mQueryStr);
			q = new WildcardQuery(term);
			break;
		}

		case FUZZY_HIT: {
			Term term = new Term("contents", mQueryStr);
			q = new FuzzyQuery(term);
			break;
		}

		default:
			throw new IllegalArgumentException();
		}

		// Limit hits to the chosen book, or else to all listed books
		Filter filter;
		if(filterBook != null){
			// FieldCacheTermsFilter keeps only documents whose "name" field equals one of the
			// given terms exactly.
			filter = new FieldCacheTermsFilter("name", filterBook);
		}else{
			filter = new FieldCacheTermsFilter("name", mBookList.toArray(new String[0]));
		}
		hits = mIndexSeracher.search(q, filter, maxResult);		

		highlighter = new Highlighter(new QueryScorer(q, "contents"));

		for (int i = 0; i < hits.scoreDocs.length; i++) {
			ScoreDoc scoreDoc = hits.scoreDocs[i];
			Document doc = mIndexSeracher.doc(scoreDoc.doc);
			String path = doc.get("path");
			String name = doc.get("name");
			String page = doc.get("page");
			String mime = doc.get("mime");
			String content = doc.get("contents");
			String hText = "";
			// When no fragment matches, the returned array is empty and [0] throws; the catch
			// leaves hText as an empty snippet instead of dropping the hit.
			try{
				hText = highlighter.getBestFragments(analyzer, "contents",
					content, 1)[0]; 
			}catch (Exception e) {
				e.printStackTrace();
			}

			
			im = new SearchItemModel();
			im.setPage(page);
			im.setContent(hText);
			im.setFullContent(content);
			
			// Group hits by book name
			if (map.containsKey(name)) {
				sm = map.get(name);	
				sm.addItem(im);
			} else {
				// The first hit of a book fixes the group's path and mime, and later hits only add
				// items; three hits in book A and one in B give two groups, A holding three items.
				sm = new SearchGroupModel();
				sm.setName(name);
				sm.setPath(path);
				sm.setMime(mime);
				sm.addItem(im);
				map.put(name, sm);
			}
		}	
		
		// HashMap iteration order is not hit-score order, so the groups appear in no defined
		// order.
		for(SearchGroupModel searchGroupModel : map.values()){
			group.add(searchGroupModel);
		}		

		// Close errors are ignored so the hits already read are still shown.
		try {
			mIndexSeracher.close();
			mFileDir.close();
		} catch (Exception e) {
		}

		// Runs on the worker thread; with zero hits the screen shows the message and closes
		// instead of an empty list.
		if (group.isEmpty()) {
			MyUtils.showShortMsg(this, R.string.nothing_found, mHandler);
			finish();
		} else {
			createExpandableList(group);
		}
	}

	private void createExpandableList(final ArrayList<SearchGroupModel> group) {		

		// Sorting happens on the worker thread before the post, so the UI thread only binds ready
		// data.
		for(final SearchGroupModel searchGroupModel : group){
			searchGroupModel.sort();
		}
		
		mHandler.post(new Runnable() {
			@Override
			public void run() {						
				// If the views are gone, the activity is closed instead of binding the results.
				if(mList != null && mProgressContainer != null){
					final ExpListAdapter adapter = new ExpListAdapter(SearchActivity.this, group);
					mList.setAdapter(adapter);
					mList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
						@Override
						public boolean onChildClick(ExpandableListView parent, View v,
								int groupPosition, int childPosition, long id) {						
							
							SearchGroupModel groupItem = adapter.getGroup(groupPosition);
							SearchItemModel childItem = adapter.getChild(groupPosition, childPosition);
							String bookName = groupItem.getName();
							String path = groupItem.getPath();	
							String mime = groupItem.getMime();
							String page = childItem.getPage();
							String content = childItem.getContent();

							// Passes the snippet, not the full text, together with the query
							// string; returning false leaves the click unhandled by this listener.
							MyUtils.openTxtSearch(SearchActivity.this, bookName, path, page, mQueryStr, content, mime);
							return false;
						}
					});
					// Right after setAdapter every group is collapsed, so getCount equals the
					// number of groups; a single book is expanded automatically.
					if(mList.getCount() == 1){
						mList.expandGroup(0);
					}
					mProgressContainer.setVisibility(View.GONE);
				}else{
					finish();
				}	
			}
		});	
	}

	/**
	 * Setting this listener on the progress overlay makes it clickable, so taps on it are absorbed
	 * instead of reaching the list underneath.
	 */
	@Override
	public void onClick(View v) {

	}
}
