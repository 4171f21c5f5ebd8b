/*
 * Serializable record for one article or topic item, with public fields written directly by
 * parsers and screens. Lists, favourites, history, shares and downloads all reuse this one shape,
 * so most fields stay unset for any given item. Identity is the pair of id and type: equals and
 * hashCode both use only those two.
 */
package com.lorvotra.jinghua.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Article implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public double percentage;

	public int id;
	public int type;
	public int postid;
	public String title;
	public String boardid;
	public String posttime;
	public int replycnt;
	public String contents;
	public String editTime;
	public String shortTitle;
	public int speciatType;
	public String jsonString;
	//评论内容解析
	public String jsonReplyString;
	public String replyHotString;
	
	public int xue;
	public int jiang;
	public int pin;
	public int todayNew;
	public String uploadtime;
	public String typeColor;

	//时间走廊的历史轨迹标记
	public int historyTagType;
	public String type_name;
	public String day;
	public String len;
	public String favtime;
	public String delFavTime;
	//是不是帝赞文
	public boolean is_super;
	public int isdel;
	/**
	 * Starts at -1 rather than 0, so it holds a value distinct from both 0 and 1 until something
	 * assigns it.
	 */
	public int isArticleFav = -1;
	public boolean isFaved;
	public int tagId = 0;
	public String historytime;
	public String mlink;
	public long favdate;
	public int isHistory = 0;
	public boolean isDel = false;
    /**
     * Starts as an empty list, so it is not null unless it is reassigned.
     */
    public ArrayList<Slides> slides = new ArrayList<Slides>();
    
    
    protected int cntSupport;
	public int pic_width;
	public int pic_height;
	public String pic;
	public String original_pic;
	public String support_author;
	public String time_support;
	public int hits;
	public int favcnt;
	
	public String link;
	public int leng;
	public long date;
	public String author;
	public String avatar;
	public int 	share_to;


	
	
	//分享的字段
	public String time_share;
	public String support_id;
	public String text;
	public String support_nums;
	public String support_content;
	
	
	public String filesize;
	public String fileext;
	public int downcnt;
	public String filemimetype;
	public String upuserid;
	
	public String isclosed;
	

	/**
	 * Two articles match only when id is nonzero and both id and type agree. For example, id 5
	 * with type 1 differs from id 5 with type 2. An item with id 0 matches nothing, itself
	 * included, so list lookups by equals cannot find it.
	 */
	@Override
	public boolean equals(Object other) {
		if (other != null && other instanceof Article) {
			Article p = (Article) other;
			if (this.id != 0 && this.id == p.id && this.type == p.type) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This is consistent with equals because it uses the same two fields. Id 5 with type 1 hashes
	 * to 156, and id 5 with type 2 hashes to 157.
	 */
	@Override
	public int hashCode() {
		return 31 * id + type;
	}
	
	@Override
	public String toString() {
		// No separator is placed between the title and "boardid:".
		return "id:"+this.id+"  type:"+this.type+"  title:"+this.title+"boardid:"+this.boardid;
	}
}
