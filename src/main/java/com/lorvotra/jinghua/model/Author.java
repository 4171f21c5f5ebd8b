/*
 * Author profile with counters and a list of the author's topics.
 */
package com.lorvotra.jinghua.model;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class Author implements Serializable {

	/**
	 * A non-static inner class. Each instance keeps a reference to its enclosing Author, and
	 * serializing one also serializes that Author.
	 */
	public class AuthorTopics implements Serializable {
		public int id;
		public int type;
		public String title;
	}
	public ArrayList<AuthorTopics>  topics = new ArrayList<AuthorTopics>();
	public int id;
	public String name;
	public String username;
	public String key;
	public String avatar;
	public int readcnt;
	public int favcnt;
	public int topiccnt;
	public String signure;
	public String homepage;

}
