/*
 * One board entry: ids, display name, link and a today count.
 */
package com.lorvotra.jinghua.model;

import java.io.Serializable;

public class Board implements Serializable {

	private static final long serialVersionUID = 1L;
	public int threadId;
	public int id;
	public String name;
	public String url;
	public int todaynum;
	public Board() {
    }
	/**
	 * This constructor leaves todaynum at 0.
	 */
	public Board(int threadId,  int id, String name ,String url ) {
        super();
        this.threadId = threadId;
        this.id = id;
        this.name = name;
        this.url =url;
    }
}
