/*
 * Builds the query strings for the comment, reply and notice lists and hands the resulting URLs to
 * the model parsers; publishing a comment is a form POST instead. Values are encoded by
 * AppHttpClient.encodeParams, so a null value such as a missing token is left out of the request.
 */
package com.lorvotra.jinghua.https;

import android.content.Context;

import com.lorvotra.jinghua.AppException;
import com.lorvotra.jinghua.JinghuaApplication;
import com.lorvotra.jinghua.model.CommentList;
import com.lorvotra.jinghua.model.NoticeList;
import com.lorvotra.jinghua.model.ReplyList;

import java.util.HashMap;
import java.util.Map;

/**
 * 评论、回复、通知的接口调用，地址见 Urls。
 */
public class AppHttpClients {

    /** Appends the non-null params to url as a URL-encoded query string. */
    public static String _MakeURL(String url, Map<String, Object> params) {
        String query = AppHttpClient.encodeParams(params);
        // No params, or only null ones, leave the url unchanged.
        if (query.length() == 0) {
            return url;
        }
        // '?' starts the query unless the url already has one, in which case '&' joins it.
        // "list?a=1" with page 2 gives "list?a=1&page=2". Because params is a HashMap here, the
        // order of the params is unspecified.
        return url + (url.indexOf('?') < 0 ? '?' : '&') + query;
    }

    /** 文章评论列表 */
    public static CommentList getCommentList(JinghuaApplication ac, Context context, int id, int type,
            int pageIndex) throws AppException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        params.put("type", type);
        // 第0页和第1页都是第一页
        params.put("page", pageIndex < 1 ? 1 : pageIndex);
        params.put("token", ac.getToken());
        params.put("platform", "android");
        // The URL carries the clamped page, while CommentList.parse receives pageIndex as passed,
        // including 0.
        return CommentList.parse(context, id, type, _MakeURL(Urls.ARTICLE_REPLY_LIST, params), pageIndex);
    }

    /** 一条评论及其回复：第一条是原评论 */
    public static ReplyList getReplyList(JinghuaApplication ac, Context context, int id, int type, int pid,
            int pageIndex, int pageSize) throws AppException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        params.put("type", type);
        params.put("pid", pid);
        // Same clamp as in getCommentList: page 0 and negative pages are sent as 1.
        params.put("page", pageIndex < 1 ? 1 : pageIndex);
        params.put("pagesize", pageSize);
        params.put("token", ac.getToken());
        params.put("platform", "android");
        // Uses the same address as the comment list; the pid param narrows it to one comment.
        return ReplyList.parse(context, id, type, _MakeURL(Urls.ARTICLE_REPLY_LIST, params));
    }

    /** 消息通知列表 */
    public static NoticeList getNotice(Context context, String token, int page, int pageSize) throws AppException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("page", page);
        params.put("pagesize", pageSize);
        // Unlike the other calls here, this one sends no platform param.
        return NoticeList.parse(context, _MakeURL(Urls.NOTICE_LIST, params));
    }

    /** 发表评论；postId为-1时评论文章，否则回复该评论。返回服务器原文 */
    public static String pubComment(Context context, String token, int id, int type, int postId,
            String content) throws AppException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("id", id);
        params.put("type", type);
        params.put("postid", postId);
        params.put("content", content);
        params.put("platform", "android");
        // Sent as a POST body, so content is form-encoded instead of being put in the URL.
        return AppHttpClient.http_post(Urls.CREATE_REPLY, params);
    }
}
