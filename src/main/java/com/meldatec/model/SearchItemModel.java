package com.meldatec.model;

/**
 * One search hit: the line number (page) as text, the highlighted snippet and the whole line.
 */
public class SearchItemModel {

	private String page;
	private String content;
	private String fullContent;

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFullContent() {
		return fullContent;
	}

	public void setFullContent(String fullContent) {
		this.fullContent = fullContent;
	}
}
