package com.meldatec.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The hits of one file: its name, path and mime type, and the hits in the order they were added
 * until sort() puts them in line order.
 */
public class SearchGroupModel {

	private String name;
	private String path;
	private String mime;
	private ArrayList<SearchItemModel> items = new ArrayList<SearchItemModel>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getMime() {
		return mime;
	}

	public void setMime(String mime) {
		this.mime = mime;
	}

	public void addItem(SearchItemModel item) {
		items.add(item);
	}

	public int getItemsCount() {
		return items.size();
	}

	public SearchItemModel getChildAtPosition(int position) {
		return items.get(position);
	}

	/**
	 * Orders the hits by their line number, which the page holds as text.
	 */
	public void sort() {
		Collections.sort(items, new Comparator<SearchItemModel>() {
			@Override
			public int compare(SearchItemModel lhs, SearchItemModel rhs) {
				return Integer.compare(Integer.parseInt(lhs.getPage()), Integer.parseInt(rhs.getPage()));
			}
		});
	}
}
