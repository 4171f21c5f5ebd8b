package com.lorvotra.jinghua.model;

import java.io.Serializable;

/**
 * A search term with its time stored as a long.
 */
public class SearchHistory implements Serializable {

	
	public String str;
	public long date;
	
	public SearchHistory() {
	}
}
