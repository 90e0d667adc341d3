/*
 * Serializable holder of search settings: a type code, a result limit, the query text and a book
 * filter. toString prints all four.
 */
package com.meldatec.model;

import java.io.Serializable;

public class SearchParameters implements Serializable {

		

		public int type;
		
		
		public int maxResult;
		
		public String query;
		public String filterBook;
		
		

		



		@Override
		public String toString() {
			return "SearchParameters [type=" + type + ", maxResult=" + maxResult
					+ ", query=" + query + ", filterBook=" + filterBook + "]";
		}






	}
