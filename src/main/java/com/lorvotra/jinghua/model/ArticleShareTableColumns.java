/*
 * Column names for a table of share records, plus a label array.
 */
package com.lorvotra.jinghua.model;

public class ArticleShareTableColumns {
	public ArticleShareTableColumns() {
	}
	public final static String ID = "id"; 
	public final static String OTYPE="otype";
	public final static String OID="oid";
	public final static String TIME_PUBLISH="time_publish";
	public final static String TIME_SHARE="time_share";
	public final static String SHARE_TO="share_to";
	public final static String TITLE="title";
	public final static String AUTHOR="author";
	public final static String CONTENT="content";
	/**
	 * Holds a single entry, so index 0 is the only valid index.
	 */
	public static String[]SHARE_TO_ARRAY={
		"分享",
	};
}
