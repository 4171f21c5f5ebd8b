/*
 * One notification item as filled by NoticeList.parse. Equality uses only a nonzero id. The header
 * rows built by NoticeList use ids -1 and -2, which are nonzero and so do take part in equality.
 */
package com.lorvotra.jinghua.model;

import java.io.Serializable;

public class Notice implements Serializable {

	public static final String NODE_ROOT = "oschina";
	public static final String UTF8 = "UTF-8";
	/**
	 * NoticeList's header rows use noticeType values 101 and 102, which lie outside these four
	 * codes.
	 */
	public static final int TYPE_NEWFAN = 4;
	public static final int TYPE_COMMENT = 3;
	public static final int TYPE_MESSAGE = 2;
	public static final int TYPE_ATME = 1;
	
	public int id;
	public int topicId;
	public int ownerUid;
	public int topicType;
    public String title;
	public int postUid;
	public int postId;
	public int isRead;
	public int noticeType;
	public String contents;
	public String contentsEnd;
	public String postTime;
	public int new_support;
	public int cnt_support;
	public int postidMe;
	public String contentsMe;
	public String contentsStar;
	public String postTimeMe;
	public String postUserName;
	public String postAvatar;
	public int isDel;
	 
	public Notice() {
	}

	/**
	 * Matches on a nonzero id. Two header rows that share id -1 or -2 compare equal.
	 */
	@Override
	public boolean equals(Object other) {
		if (other != null && other instanceof Notice) {
			Notice p = (Notice) other;
			if (this.id != 0 && this.id == p.id) {
				return true;
			}
		}
		return false;
	}
}
