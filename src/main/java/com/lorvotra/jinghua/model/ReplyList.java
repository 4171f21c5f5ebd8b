/*
 * Fetches one comment thread: the first array element is the original comment, and the rest are
 * replies to it. parse downloads the body, builds one ArticleReply per element and sets
 * isArticleRepleyorReply to tell the original apart from replies.
 */
package com.lorvotra.jinghua.model;

import android.content.Context;

import com.lorvotra.jinghua.AppException;
import com.lorvotra.jinghua.https.AppHttpClient;
import com.lorvotra.jinghua.https.Json2Obj;
import com.lorvotra.jinghua.utils.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplyList implements Serializable {

	private static final long serialVersionUID = 1L;
	private final static String TAG = "ReplyList";
	private List<ArticleReply> commentlist =new ArrayList<ArticleReply>();
	/**
	 * parse sets pageSize from "count", and allCount stays 0.
	 */
	private int allCount;
	private int pageSize;
	

	public int getPageSize() {
		return this.pageSize;
	}

	public void setPageSize(int pagesize) {
		this.pageSize = pagesize;
	}

	public int getAllCount() {
		return allCount;
	}

	public List<ArticleReply> getCommentlist() {
		return commentlist;
	}

	
	/**
	 * str is the request URL, and it is replaced by the response body. Unlike the other list
	 * parsers, there is no error-code check, so a body without a "reply" array raises
	 * JSONException, which is rethrown as AppException.
	 */
	public static ReplyList parse(Context context, int id, int type,
			String str) throws AppException {
		ReplyList commlist = new ReplyList();
		try {
			str = AppHttpClient.http_get(context, str);
			JSONObject json = new JSONObject(str);
			commlist.setPageSize(Json2Obj.getInt(str, "count"));
			JSONArray jsonArray = json.getJSONArray("reply");
			for (int i = 0; i < jsonArray.length(); i++) {
				ArticleReply tmp = new ArticleReply();
				// 第一条是原评论，其余是对它的回复
				if (i == 0) {
					// For a thread of 4 elements, the original gets 0 and the three replies get 1.
					tmp.isArticleRepleyorReply = 0;
				} else {
					tmp.isArticleRepleyorReply = 1;
				}
				tmp.articleId = id;
				tmp.articleType = type;
				JSONObject jsonobj = (JSONObject) jsonArray.opt(i);
				// A missing "author_avatar" throws and fails the whole thread, while the other
				// fields fall back to defaults.
				tmp.authorAvatar = jsonobj.getString("author_avatar");
				tmp.authorId = jsonobj.optInt("author_id");
				tmp.authorName = jsonobj.optString("author_name");
				tmp.cntReply = jsonobj.optInt("cnt_reply");
				tmp.cntSupport = jsonobj.optInt("cnt_support");
				tmp.contents = jsonobj.optString("contents");
				tmp.id = jsonobj.optInt("id");
				tmp.postTime = jsonobj.optString("posttime");
				// super_supported is not read here, so every reply keeps 0.
				tmp.supported = jsonobj.optInt("supported");
				commlist.getCommentlist().add(tmp);
			}
			return commlist;
		} catch (JSONException e) {
			Log.v(TAG, e.getMessage());
			throw AppException.json(e);
		}
	}

	

}
