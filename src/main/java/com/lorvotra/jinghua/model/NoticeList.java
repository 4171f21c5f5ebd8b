/*
 * Fetches notifications and orders them for display: unread first, then read. parse builds one
 * Notice per array element, and unread notices get a header row carrying their count. Read notices
 * get a "history" header only when there are also unread ones, and both groups are then written
 * back into the same list.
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

public class NoticeList implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final String TAG = "noticeList";
	private List<Notice> noticeList = new ArrayList<Notice>();
	/**
	 * parse stores the response's "count" in pageSize, and allCount stays 0.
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

	public List<Notice> getNoticelist() {
		return noticeList;
	}

	/**
	 * str is the request URL, and it is replaced by the response body.
	 */
	public static NoticeList parse(Context context, String str)
			throws AppException {
		NoticeList notices = new NoticeList();
		try {
			str = AppHttpClient.http_get(context, str);
			// A null body or a nonzero error code yields an empty list rather than an exception.
			if (str != null && Json2Obj.getErrCode(str) == 0) {
				JSONObject json = new JSONObject(str);
				notices.setPageSize(Json2Obj.getInt(str, "count"));
				JSONArray jsonArray = json.getJSONArray("notice");
				for (int i = 0; i < jsonArray.length(); i++) {
					Notice tmp = new Notice();
					JSONObject jsonobj = (JSONObject) jsonArray.opt(i);
					tmp.id = jsonobj.optInt("id");
					tmp.ownerUid = jsonobj.optInt("owner_uid");
					tmp.noticeType = jsonobj.optInt("notice_type");
					tmp.postUid = jsonobj.optInt("post_uid");
					tmp.topicId = jsonobj.optInt("topic_id");
					tmp.topicType = jsonobj.optInt("topic_type");
					// The getString and getInt calls throw when a key is missing, which fails the
					// whole parse. The optInt fields fall back to 0.
					tmp.title = jsonobj.getString("title");
					tmp.postId = jsonobj.optInt("postid");
					tmp.contents = jsonobj.getString("contents");
					tmp.postTime = jsonobj.getString("posttime");
					tmp.new_support = jsonobj.getInt("new_support");
					tmp.cnt_support = jsonobj.getInt("cnt_support");
					tmp.postidMe = jsonobj.optInt("postid_me");
					// A postid_me of 0 takes contentsMe from the title, so contents_me is read
					// only when postid_me is nonzero.
					if (tmp.postidMe == 0) {
						tmp.contentsMe = tmp.title;
					} else {
						tmp.contentsMe = jsonobj.getString("contents_me");
					}
					tmp.postTimeMe = jsonobj.getString("posttime_me");
					tmp.isRead = jsonobj.optInt("is_read");
					tmp.postUserName = jsonobj.getString("post_username");
					tmp.postAvatar = jsonobj.getString("post_avatar");
					notices.getNoticelist().add(tmp);
				}
				List<Notice> readArrayList = new ArrayList<Notice>();
				List<Notice> unReadarrayList = new ArrayList<Notice>();
				for (Notice notice : notices.getNoticelist()) {
					// Only is_read 0 counts as unread, and only 1 counts as read. A notice with
					// any other value is dropped from the final list.
					if (notice.isRead == 0) {
						unReadarrayList.add(notice);
					}
				}

				if (unReadarrayList.size() == 0) {
					unReadarrayList.clear();
				} else {
					// 未读消息的标题项，内容为未读条数
					Notice tmp = new Notice();
					// The unread header is marked by id -2 and type 102, and it carries the unread
					// count as text. For example, 3 unread notices give a header with contents
					// "3".
					tmp.id = -2;
					tmp.noticeType = 102;
					tmp.contents = String.valueOf(unReadarrayList.size());
					// 放在头部
					unReadarrayList.add(0, tmp);
				}

				for (Notice notice : notices.getNoticelist()) {
					if (notice.isRead == 1) {
						readArrayList.add(notice);
					}
				}

				if (readArrayList.size() == 0) {
					readArrayList.clear();
				} else {
					// The unread list is non-empty only when a header was added, so this checks
					// whether any unread notices exist. For example, 3 unread and 4 read give 9
					// rows, while 0 unread and 4 read give just 4 rows with no headers.
					if (unReadarrayList.size() > 0) {
						// 历史消息的标题项
						Notice tmp = new Notice();
						tmp.id = -1;
						tmp.noticeType = 101;
						tmp.contents = "历史消息";
						// 放在头部
						readArrayList.add(0, tmp);
					}
				}
				// The parsed list is cleared and refilled in place in display order.
				notices.getNoticelist().clear();
				notices.getNoticelist().addAll(unReadarrayList);
				notices.getNoticelist().addAll(readArrayList);
				return notices;
			}
		} catch (JSONException e) {
			Log.v(TAG, e.getMessage());
			throw AppException.json(e);
		}
		return notices;
	}

}
