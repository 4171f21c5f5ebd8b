/*
 * Fetches one page of comments for an article and builds display rows from the JSON response.
 * parse downloads the body, checks the error code, builds one ArticleReply per array element and
 * splits them into hot and new lists by super_supported. On the first page it puts a header row at
 * the front of each non-empty list, then concatenates hot followed by new into commentlist.
 */
package com.lorvotra.jinghua.model;

import android.content.Context;

import com.lorvotra.jinghua.AppException;
import com.lorvotra.jinghua.https.AppHttpClient;
import com.lorvotra.jinghua.https.Json2Obj;
import com.lorvotra.jinghua.utils.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentList implements Serializable {

	private static final long serialVersionUID = 1L;
	private final static String TAG = "commentList";
	/**
	 * The flattened display list, always hot rows then new rows. It is filled only at the end of
	 * parse.
	 */
	private ArrayList<ArticleReply> commentlist = new ArrayList<ArticleReply>();
	private ArrayList<ArticleReply> hotArrayList = new ArrayList<ArticleReply>();
	private ArrayList<ArticleReply> newarrayList = new ArrayList<ArticleReply>();
	/**
	 * parse sets allCount from the response's "count", but it never sets pageSize.
	 */
	private int allCount;
	private int pageSize;

	public ArrayList<ArticleReply> getHotArrayList() {
		return hotArrayList;
	}

	public void setHotArrayList(ArrayList<ArticleReply> hotArrayList) {
		this.hotArrayList = hotArrayList;
	}

	public ArrayList<ArticleReply> getNewarrayList() {
		return newarrayList;
	}

	public void setNewarrayList(ArrayList<ArticleReply> newarrayList) {
		this.newarrayList = newarrayList;
	}

	public void setAllCount(int allCount) {
		this.allCount = allCount;
	}

	public void setCommentlist(ArrayList<ArticleReply> commentlist) {
		this.commentlist = commentlist;
	}

	public int getPageSize() {
		return this.pageSize;
	}

	public void setPageSize(int pagesize) {
		this.pageSize = pagesize;
	}

	public int getAllCount() {
		return allCount;
	}

	public ArrayList<ArticleReply> getCommentlist() {
		return commentlist;
	}

	/**
	 * str is the request URL, and it is overwritten with the response body. id and type are copied
	 * onto every reply. A page of 0 or 1 counts as the first page.
	 */
	public static CommentList parse(Context context, int id, int type,
			String str, int page) throws AppException {
		CommentList commlist = new CommentList();
		try {
			str = AppHttpClient.http_get(context, str);
			// When the body is null or the error code is nonzero, the method returns an empty
			// CommentList instead of throwing.
			if (str != null && Json2Obj.getErrCode(str) == 0){
				JSONObject json = new JSONObject(str);
				commlist.setAllCount(Json2Obj.getInt(str, "count"));
				JSONArray jsonArray = json.getJSONArray("reply");
				for (int i = 0; i < jsonArray.length(); i++) {
					ArticleReply tmp = new ArticleReply();
					tmp.articleId = id;
					tmp.articleType = type;
					JSONObject jsonobj = (JSONObject) jsonArray.opt(i);
					// getString throws when "author_avatar" is missing, which fails the whole
					// page. The other fields use opt getters, which fall back to 0 or an empty
					// string.
					tmp.authorAvatar = jsonobj.getString("author_avatar");
					tmp.authorId = jsonobj.optInt("author_id");
					tmp.authorName = jsonobj.optString("author_name");
					tmp.cntReply = jsonobj.optInt("cnt_reply");
					tmp.cntSupport = jsonobj.optInt("cnt_support");
					tmp.contents = jsonobj.optString("contents");
					tmp.id = jsonobj.optInt("id");
					tmp.postTime = jsonobj.optString("posttime");
					tmp.supported = jsonobj.optInt("supported");
					tmp.super_supported = jsonobj.optInt("super_supported");

					Log.e(TAG, tmp.toString());
					// Only 1 counts as hot. Any other value, 0 included, puts the reply in the new
					// list.
					if (tmp.super_supported == 1) {
						commlist.getHotArrayList().add(tmp);
					} else {
						commlist.getNewarrayList().add(tmp);
					}
				}
				// Headers are added only on the first page, so later pages append plain rows under
				// the headers already shown.
				if (page == 1 || page == 0) {
					if (commlist.getHotArrayList().size() == 0) {
						commlist.getHotArrayList().clear();
					} else {
						// 热门评论的标题项
						ArticleReply tmp = new ArticleReply();
						// Header rows are empty replies with id 0, marked only by super_supported.
						// For example, 2 hot and 5 new replies on page 1 give 9 rows: a hot
						// header, 2 hot, a new header and 5 new. The same replies on page 2 give 7
						// rows.
						tmp.super_supported = 3;
						commlist.getHotArrayList().add(0, tmp);
					}
					if (commlist.getNewarrayList().size() == 0) {
						commlist.getNewarrayList().clear();
					} else {
						// 最新评论的标题项
						ArticleReply tmp = new ArticleReply();
						tmp.super_supported = 2;
						commlist.getNewarrayList().add(0, tmp);
					}
				}
				// Hot rows must be added before new rows to keep that display order.
				commlist.getCommentlist().addAll(commlist.getHotArrayList());
				commlist.getCommentlist().addAll(commlist.getNewarrayList());
				return commlist;
			}
		} catch (JSONException e) {
			Log.v(TAG, e.getMessage());
			throw AppException.json(e);
		}
		return commlist;
	}

}
