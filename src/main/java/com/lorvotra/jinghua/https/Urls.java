/*
 * Constants for one API host: the HTTP endpoints the app calls, two bundled HTML pages for article
 * display, broadcast action names, preference or cache key names, and a few integer codes. The
 * class has no methods or state, and other classes read these public static fields directly.
 * Values are plain strings, so changing a path or scheme here changes every request that reads the
 * field.
 */
package com.lorvotra.jinghua.https;

public class Urls {
    /**
     * Endpoints in this first group use plain http under the "/suishen" prefix, while most account
     * and reply endpoints further down use https.
     */
    public static final String URL_NEW_INDEX="http://api.host.example/suishen/home";
	public static final String URL_INDEX_LIST="http://api.host.example/suishen/index";
	public static final String URL_ARTICLE="http://api.host.example/suishen/topic";
	public static final String URL_AUTHOR_TOPIC="http://api.host.example/suishen/author/topics";
	public static final String URL_AUTHOR_INFO="http://api.host.example/suishen/author";
	public static final String URL_SEARCH_LIST="http://api.host.example/suishen/search";
	public static final String URL_ARTICLE_LIST= "http://api.host.example/suishen/topics";
	public static final String URL_ARTICLE_REPLY = "http://api.host.example/suishen/reply";
	public static final String URL_HOT_SREARCH = "http://api.host.example/suishen/hottags";
	public static final String URL_BOARD = "http://api.host.example/suishen/board";
	public static final String URL_FEEDBACK_LIST = "http://api.host.example/suishen/android/feedbackList";
	public static final String URL_SEND_FEEDBACK = "http://api.host.example/suishen/android/feedback";
	
	/**
	 * These are file URLs into the APK's assets folder, not network endpoints. The two constants
	 * name the same detail page in normal and night variants.
	 */
	public static final String ARTICLE_VIEW = "file:///android_asset/detail.html";
	public static final String ARTICLE_VIEW_NIGHT = "file:///android_asset/detail_n.html";
	public static final String UPLOAD_START = "http://api.host.example/suishen/start";
	public static final String TAG_LIST = "http://api.host.example/suishen/topics/tag";
	
	
	//收藏的添加和删除
	public static final String DEL_FAV="http://api.host.example/suishen/fav/del";
	public static final String ADD_FAV="http://api.host.example/suishen/fav/add";
	
	
	public static final String UPLOAD_FAV_LIST="http://api.host.example/suishen/fav/items";
	public static final String SYNC_FAV_LIST="http://api.host.example/suishen/fav/rsync";
	
	
	//排行榜数据
	public static final String RUND_BEST = "http://api.host.example/suishen/best/one";
	
	//评论列表和最新评论列表接口
	public static final String ARTICLE_REPLY_LIST = "https://api.host.example/suishen/reply";
	public static final String SPECIAL_LIST = "http://api.host.example/suishen/special";
	
	//提交评论url
	public static final String CREATE_REPLY = "https://api.host.example/suishen/reply/create";
	public static final String ARTICLE_REPLY="http://api.host.example/suishen/reply?id=271400&pv=8&type=1";
	public static final String NOTICE_LIST="https://api.host.example/suishen/notice";
	
	//操作评论的支持
	public static final String ARTICLE_SUPPORT="http://api.host.example/suishen/support/reply";
	public static final String REPLY_HOT="http://api.host.example/suishen/reply/hot";
	
	public static final String NOTICE_INFO="http://api.host.example/suishen/notice/info";
	
	/**
	 * These two are not URLs. The first is a key name and the second an action string in the
	 * "jinghua.action." namespace, the same namespace IS_UPDATE uses below.
	 */
	public static final String NEW_COMPONENT_CACHE="new_component_cache";
    public static final String ACTION_NEW_COMPONENT_CHANGED = "jinghua.action.NEW_COMPONENT_CHANGED";

	/**
	 * Integer codes kept beside the URLs. 999 is far from 6, so the two type codes cannot be
	 * confused with each other.
	 */
	public static final int ARTICEL_TYPE_VIEW_FLOW = 999;
	public static final int ARTICLE_TYPE_FILE = 6;
	//注册和登录接口
	public static final String REGISTER_URL = "https://api.host.example/suishen/passport/register";
	public static final String LORVOTRA_LOGIN_URL="https://api.host.example/suishen/passport/login";
	public static final String QQ_LOGIN_URL="https://api.host.example/suishen/passport/qq";
	public static final String WEIBO_LOGIN_URL="https://api.host.example/suishen/passport/weibo";
	public static final String WEIXIN_LOGIN_URL="https://api.host.example/suishen/passport/weixin";
	public static final String LORVOTRA_UPDATE_USERNAME_URL="https://api.host.example/suishen/passport/rename";
	public static final String ACCOUNT_AVATAR_URL="https://api.host.example/suishen/passport/avatar";
	public static final String RIGHT_PASSPORT="https://api.host.example/suishen/passport/info";
	public static final String CHEACK_FAV="https://api.host.example/suishen/fav/info";
	public static final String DEVICE_RELATIONS_URL="https://api.host.example/suishen/android/device";
	public static final String LOGOUT=	"https://api.host.example/suishen/passport/logout";
	public static final int BOARD_FILE_ID = -6;
	/**
	 * IS_UPDATE is an action string, and SAVED_VERSION_CODE is a key name rather than a URL.
	 */
	public static final String IS_UPDATE="jinghua.action.isupdate";
	public static final String SAVED_VERSION_CODE ="saved_version_code";
}
