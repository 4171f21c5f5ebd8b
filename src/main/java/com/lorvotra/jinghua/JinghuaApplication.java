/*
 * Application-wide object that, at startup, creates an external image directory and configures the
 * image loader. It then restores the favourites stack, the pending-unfavourite stack, search
 * history and the saved user from serialized storage, and reads display preferences. Screens reach
 * shared state through it: login fields copied from a User, a board list parsed lazily from a
 * bundled JSON asset, and stacks that are written back through SerializeUtil after each change.
 * Comment, reply and notice lists share one pattern: fetch from the network when connected and
 * uncached (or when a refresh is requested), cache only page 0 with saveObject, and fall back to
 * the cached file when offline or on failure. Preference-backed getters re-read SharedPreferences
 * on each call.
 */
package com.lorvotra.jinghua;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lorvotra.jinghua.https.AppHttpClient;
import com.lorvotra.jinghua.https.AppHttpClients;
import com.lorvotra.jinghua.https.Json2Obj;
import com.lorvotra.jinghua.model.Article;
import com.lorvotra.jinghua.model.Board;
import com.lorvotra.jinghua.model.CommentList;
import com.lorvotra.jinghua.model.NoticeList;
import com.lorvotra.jinghua.model.ReplyList;
import com.lorvotra.jinghua.model.SearchHistory;
import com.lorvotra.jinghua.model.User;
import com.lorvotra.jinghua.utils.FileUtils;
import com.lorvotra.jinghua.utils.Log;
import com.lorvotra.jinghua.utils.SearchQueue;
import com.lorvotra.jinghua.utils.SerializeUtil;
import com.lorvotra.jinghua.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

public class JinghuaApplication extends FrontiaApplication {
	public static final boolean DEBUG = false;
	public static final String TAG = "jinghua";
	
	public static String mAppid = "YOUR_APP_ID";
	
	public static final String BAIDU_RELATAION = "devcies_relataion_status";
	public static final String BAIDU_UID = "user_id";
	public static final String DID = "did";
	
	/**
	 * Stays null until initBoard or setBoards assigns it.
	 */
	public ArrayList<Board> boards;

	public static final int NETTYPE_WIFI = 0x01;
	public static final int NETTYPE_CMWAP = 0x02;
	public static final int NETTYPE_CMNET = 0x03;
	/**
	 * Also part of every list cache key, so changing it orphans existing cache files.
	 */
	public static final int PAGE_SIZE = 20;// 默认分页大小
	
	/**
	 * Mirrored to the "fav_list" entry after every change; the newest favourite sits on top.
	 */
	private Stack<Article> favArticleQueue = new Stack<Article>(); 
	/**
	 * Mirrored to the "del_fav_list" entry after every change.
	 */
	private Stack<Article> delFavArticleQueue = new Stack<Article>();
	public static boolean nightMode = false;// 是否为夜间模式
	
	public static final String ACTION_LOGIN = "com.lorvotra.jinghua.action_LOGIN";
	public static final String ACTION_DISPLAY_MODE_CHANGED = "com.lorvotra.jinghua.action_DISPLAY_MODE_CHANGED";
	
	public static String topicFontSize = "TOPIC_FONT_SIZE";
	
	//存储用户信息变更
	private boolean isLogin;
	/**
	 * These login fields are filled by initUserInfo at startup and by updateUserStatus afterwards.
	 */
	private int uid;
	private String userName;
	private int renametimes;
	private String cacheSize;
	private boolean newComponentFlag;
	private String token;
	private String avatarUrl;
	private SearchQueue<SearchHistory> historySearchQueue = null;
	private ArrayList<String> searchTop = null;
	private User userinfo;
	private boolean offlineDownload;
	private boolean openNotice;
	
	public String spTipLoginTimeKey = "user_login_time";//上次提示登陆时间保存
	/**
	 * Zero means no prompt time has been saved yet; see initUserLoginTip.
	 */
	public long tipLoginTime = 0;
	public boolean tipLogin = false;
	/**
	 * Compared in milliseconds against the time elapsed since tipLoginTime.
	 */
	public long loginIntervalTime = 604800000;//一周的时间间隔
	
	public String getCacheSize() {
		return cacheSize;
	}
	public void setCacheSize(String cacheSize) {
		this.cacheSize = cacheSize;
	}
	public int getRenametimes() {
		return renametimes;
	}
	public void setRenametimes(int renametimes) {
		this.renametimes = renametimes;
	}
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getAvatarUrl() {
		return avatarUrl;
	}
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
	public boolean isLogin() {
		return isLogin;
	}
	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}
	public ArrayList<String> getSearchTop() {
		return searchTop;
	}
	public void setSearchTop(ArrayList<String> searchTop) {
		this.searchTop = searchTop;
	}
	public ArrayList<Board> getBoards() {
		return this.boards;
	}
	public void setBoards(ArrayList<Board> boards) {
		this.boards = boards;
	}

	@Override
	public void onCreate() {
		// The image directory must exist before the image loader starts, and every queue and user
		// field is restored here so screens never see them unset after startup.
		super.onCreate();
		Log.e("dev0423", "onCreater");
		File f = new File(Environment.getExternalStorageDirectory()
				+ "/lorvotra/jinghua/image/");
		if (!f.exists()) {
			f.mkdirs();
		}
		
		StatService.setDebugOn(true);
		initImageLoader();
		initFavArticleQueue();
		initDelFavArticleQueue();
		initQueue();
		initUserInfo();
		// Kept in a static field so code without an application instance can read the mode.
		nightMode = SharedPreferencesUtil.getValue(this, "night_mode", false);
		offlineDownload = SharedPreferencesUtil.getValue(this,"offline_download",true);
	}
	
	/**
	 * Loads the asset only while boards is null; if parsing fails it stays null and the next call
	 * tries again.
	 */
	public void initBoard() {
		if (this.boards == null) {
			this.boards = getBoardFromAssets();
		}
	}
	
	/**
	 * Copies the asset in 1024-char chunks into a StringWriter and parses the text; returns null
	 * on read or parse errors. The reader uses the platform default charset.
	 */
	private ArrayList<Board> getBoardFromAssets() {
		ArrayList<Board> list = null;
		InputStream in = null;
		InputStreamReader reader = null;
		StringWriter sw = null;
		try {
			in = this.getAssets().open("board.json");
			reader = new InputStreamReader(in);
			sw = new StringWriter();
			char[] cbuf = new char[1024];
			int len = 0;
			while (-1 != (len = reader.read(cbuf))) {
				sw.write(cbuf, 0, len);
			}
			String val = sw.toString();
			if (val != null) {
				list = Json2Obj.parseJsonToBoardList(val);
			}
		} catch (AppException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Each stream is closed in its own try, so a failing close does not skip the others.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (sw != null) {
				try {
					sw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
	
	/**
	 * Runs on a new thread. It saves the parsed list under "board_list" only when the response is
	 * non-null and its error code is 0, and it leaves the in-memory boards field unchanged.
	 */
	public void updateBoard() {
		Log.e("jinghua", "updateBoard start");
		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("pv", 4);
					String response = AppHttpClient.http_post("http://m.api.board-service.example/suishen/board", params);
					if (response != null && Json2Obj.getErrCode(response) == 0) {
						ArrayList<Board> list = Json2Obj.parseJsonToBoardList(response);
						SerializeUtil.put(JinghuaApplication.this.getApplicationContext(), list, "board_list");
						Log.e("jinghua", "updateBoard success");
					}
				} catch (AppException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * 初始化缓存对象
	 */
	@SuppressWarnings("unchecked")
	private void initQueue() {
		// Restores the saved queue; if none exists, it stores an empty one so the entry is present
		// from then on.
		historySearchQueue = (SearchQueue<SearchHistory>) SerializeUtil.get(this, "search_history");
		if (historySearchQueue == null) {
			historySearchQueue = new SearchQueue<SearchHistory>();
			SerializeUtil.put(this, historySearchQueue, "search_history");
		}
	}
	
	/**
	 * 增加搜索历史
	 * @param element
	 */
	public void addSearchHistory(SearchHistory element) {
		// Needs historySearchQueue to be non-null, which onCreate ensures; the whole queue is
		// re-serialized on each add.
		historySearchQueue.push(element);
		SerializeUtil.put(this, historySearchQueue, "search_history");
	}
	
	/**
	 * 获取搜索历史
	 */
	public SearchQueue<SearchHistory> getSearchQueue() {
		if (historySearchQueue == null) {
			initQueue();
		}
		return historySearchQueue;
	}
	
	/**
	 * 删除搜索历史(异步)
	 */
	public void deList() {
		// Deletes only the stored entry, so the in-memory queue keeps its items and the next
		// addSearchHistory writes them back.
		new Thread() {
			@Override
			public void run() {
				SerializeUtil.remove(JinghuaApplication.this.getApplicationContext(), "search_history");
			}
		}.start();
	}
	
	private void initImageLoader()
	{
		
		// Memory cache is an LRU of 10 × 1024 × 1024 = 10,485,760 bytes, holding one decoded size
		// per image. The disc cache allows 50 MiB or 1000 files, named by the MD5 of the image
		// URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		.denyCacheImageMultipleSizesInMemory()
		.memoryCache(new LruMemoryCache(10 * 1024 * 1024))
		.memoryCacheSize(10 * 1024 * 1024)
		.discCacheSize(50 * 1024 * 1024)
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.discCacheFileCount(1000)
		.build();
		// Must run before any screen asks ImageLoader to display an image.
		ImageLoader.getInstance().init(config);
	}
	
	
	/**
	 * 初始化收藏队列
	 */
	@SuppressWarnings("unchecked")
	private void initFavArticleQueue() {
		favArticleQueue = (Stack<Article>) SerializeUtil.get(this, "fav_list");
		if (favArticleQueue == null) {
			favArticleQueue = new Stack<Article>();
			SerializeUtil.put(this, favArticleQueue, "fav_list");
		}
	}
	
	private void initUserInfo() {
		// A stored User is what marks the session as logged in; without one the fields keep their
		// defaults (isLogin false, uid 0).
		userinfo = (User) SerializeUtil.get(this,"user_info");
		if(userinfo != null){
			uid = userinfo.uid;
			userName = userinfo.name;
			token = userinfo.token;
			avatarUrl = userinfo.avatar;
			renametimes = userinfo.renametimes;
			isLogin = true;
		}
	}
	
	
	/**
	 * 初始化用户登陆的提示时间
	 */
	public void initUserLoginTip(){
		// Example: with a saved time T and a current time of T plus 8 days, the gap exceeds
		// 604800000, so tipLogin becomes true. On first run it saves the current time and clears
		// tipLogin. If the interval has not yet passed, tipLogin keeps its previous value.
		tipLoginTime = SharedPreferencesUtil.getValue(this, spTipLoginTimeKey, tipLoginTime);
		if(tipLoginTime > 0){
			if(System.currentTimeMillis() - tipLoginTime > loginIntervalTime){
				tipLogin = true;
			}
		}else{
			tipLoginTime = System.currentTimeMillis();
			SharedPreferencesUtil.putValue(this, spTipLoginTimeKey, tipLoginTime);
			tipLogin = false;
		}
		Log.i("logintip","save time:"+tipLoginTime+", curr time:"+ System.currentTimeMillis());
	}
	
	public void addFavArticle(Article element) {
		// Drops any entry with the same id before pushing. Example: [A(1), B(2)] plus B'(2) gives
		// [A(1), B'(2)]. It then persists the stack and broadcasts fav_changed.
		Iterator<Article> it = favArticleQueue.iterator();
		while (it.hasNext()) { // 遍历集合判断，若有相同，则删除之
			if (it.next().id == element.id) {
				it.remove();
			}
		}
		favArticleQueue.push(element);
		SerializeUtil.put(this, favArticleQueue, "fav_list");
		Intent intent = new Intent();
		intent.setAction("com.lorvotra.jinghua.action.fav_changed");
		sendBroadcast(intent);
	}
	
	public void removeFavArticle(Article element) {
		// Matches with Article.equals through removeElement rather than by id, then persists and
		// broadcasts like addFavArticle.
		favArticleQueue.removeElement(element);
		SerializeUtil.put(this, favArticleQueue, "fav_list");
		Intent intent = new Intent();
		intent.setAction("com.lorvotra.jinghua.action.fav_changed");
		sendBroadcast(intent);
	}

	public Stack<Article> getFavArticleQueue() {
		if (favArticleQueue == null) {
			initFavArticleQueue();
		}
		return favArticleQueue;
	}
	
	/**
	 * 初始化删除收藏队列
	 */
	@SuppressWarnings("unchecked")
	private void initDelFavArticleQueue() {
		delFavArticleQueue = (Stack<Article>) SerializeUtil.get(this, "del_fav_list");
		if (delFavArticleQueue == null) {
			delFavArticleQueue = new Stack<Article>();
			SerializeUtil.put(this, delFavArticleQueue, "del_fav_list");
		}
	}
	
	public void addDelFavArticle(Article element) {
		// Same id-based replacement as addFavArticle, but no broadcast is sent.
		Iterator<Article> it = delFavArticleQueue.iterator();
		while (it.hasNext()) { // 遍历集合判断，若有相同，则删除之
			if (it.next().id == element.id) {
				it.remove();
			}
		}
		delFavArticleQueue.push(element);
		SerializeUtil.put(this, delFavArticleQueue, "del_fav_list");
	}
	
	public void removeDelFavArticle(Article element) {
		delFavArticleQueue.removeElement(element);
		SerializeUtil.put(this, delFavArticleQueue, "del_fav_list");
	}

	public Stack<Article> getDelFavArticleQueue() {
		if (delFavArticleQueue == null) {
			initFavArticleQueue();
		}
		return delFavArticleQueue;
	}
	
	/** 保存Serializeble对象到手机文件 **/
	public boolean saveObject(Serializable ser, String file) {
		// Writes to an app-private file, replacing its contents, and returns true only when
		// writeObject and flush both succeed. Close errors are ignored, including the null-stream
		// case when opening failed.
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		boolean flag = false;
		try {
			fos = openFileOutput(file, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
		return flag;
	}
 
	/** 从手机里读取Serializable到 对象 **/
	public Serializable readObject(String file) {
		// Returns null when the file is missing (silently) or on any other failure (logged).
		// isReadDataCache relies on this null.
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = openFileInput(file);
			ois = new ObjectInputStream(fis);
			return (Serializable) ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				ois.close();
			} catch (Exception e) {

			}
			try {
				fis.close();
			} catch (Exception e) {

			}
		}
		return null;
	} 
	
	/**
	 * 是否开启夜间模式
	 * 
	 * @return
	 */
	public boolean isNightMode() {
		// Refreshes the static nightMode from preferences.
		nightMode = SharedPreferencesUtil.getValue(this, "night_mode", false);
        return false;
	}
	
	/**
	 * 设置夜间模式
	 * 
	 * 
	 * @param nightMode
	 *            true为夜间模式
	 */
	public void setNightMode(boolean nightMode) {
		// Persists the value first, then updates the static field and broadcasts
		// ACTION_DISPLAY_MODE_CHANGED so listening screens can redraw.
		SharedPreferencesUtil.putValue(this, "night_mode", nightMode);
		JinghuaApplication.nightMode = nightMode;
		Intent intent = new Intent(ACTION_DISPLAY_MODE_CHANGED);
		sendBroadcast(intent);
	}
	
	public boolean isNewComponentFlag() {
		newComponentFlag = SharedPreferencesUtil.getValue(this,
				"new_component_cache", false);
		return newComponentFlag;
	}
	
	public boolean isOfflineDownload() {
		// Defaults to true when the preference has never been written.
		offlineDownload = SharedPreferencesUtil.getValue(this, "offline_download", true);
		return offlineDownload;
	}
	
	public void setOfflineDownload(boolean offlineDownload){
		SharedPreferencesUtil.putValue(this, "offline_download", offlineDownload);
		this.offlineDownload = offlineDownload;
	}
	
	public boolean isOpenNotice() {
		// Defaults to true when the preference has never been written.
		openNotice = SharedPreferencesUtil.getValue(this, "open_notice", true);
		return openNotice;
	}
	
	public void setOpenNotice(boolean openNotcie){
		SharedPreferencesUtil.putValue(this, "open_notice", openNotcie);
		this.openNotice = openNotcie;
	}
	
	public void updateUserStatus(User userInfo){
		// Login copies the user fields, enables notices, stores the User and broadcasts the login
		// action. Logout clears the fields, sets renametimes to -1, disables notices, deletes the
		// stored User and broadcasts logout. Fields are set before broadcasting, so receivers read
		// the new state.
		if(userInfo != null){
			this.setLogin(true);
			this.uid = userInfo.uid;
			this.userName = userInfo.name;
			this.token = userInfo.token;
			this.avatarUrl = userInfo.avatar;
			this.renametimes = userInfo.renametimes;
			this.setOpenNotice(true);
			SerializeUtil.put(this, userInfo, "user_info");
			Intent it = new Intent("com.lorvotra.user.state.login");
			sendBroadcast(it);
		}else{
			this.setLogin(false);
			this.uid = 0;
			this.userName = null;
			this.token=null;
			this.avatarUrl = null;
			this.renametimes=-1;
			this.setOpenNotice(false);
			SerializeUtil.remove(this, "user_info");
			Intent it = new Intent("com.lorvotra.user.state.logout");
			sendBroadcast(it);
		}
		
		// Sent for both login and logout.
		Intent intent = new Intent("action_logged_states_changed");
		sendBroadcast(intent);
	}
	
	public CommentList getCommentList(final JinghuaApplication ac, final Context context, final int id, final int type, final int pageIndex) throws AppException{
		CommentList list = null;
		// Example: id 42 on page 0 gives "commentlist_42_0_20". Once page 0 is cached, it is read
		// from the file with no way to refresh. Later pages are never saved, so they are fetched
		// whenever the device is online.
		String _key = "commentlist_"+id+"_"+pageIndex+"_"+PAGE_SIZE;
		if(isNetworkConnected() && !isReadDataCache(_key)){
			try {
				list = AppHttpClients.getCommentList(ac,context,id, type, pageIndex);
				if(list != null && pageIndex == 0){
					saveObject(list, _key);
				}
			} catch (AppException e) {
				// A failed fetch falls back to the cache and rethrows only when nothing is cached.
				list = (CommentList)readObject(_key);
				if(list == null)
					throw e;
			}
		}else{
			// Offline with no cache returns an empty CommentList instead of null.
			list = (CommentList)readObject(_key);
			if(list == null)
				list = new CommentList();
		}
		return list;
	}
	
	public ReplyList getReplyList(final Context context,final int id,final int type,final int pid,final int pageIndex,boolean isRefresh) throws AppException{
		// pid is not part of the key, so requests differing only in pid share one cache file.
		String _key = "replylist_"+id+"_"+pageIndex+"_"+PAGE_SIZE;
		ReplyList list = null;
		// isRefresh forces a network fetch even when page 0 is already cached.
		if(isNetworkConnected() && (!isReadDataCache(_key) || isRefresh)) {
			try {
				list = AppHttpClients.getReplyList(this,context,id, type, pid, pageIndex, PAGE_SIZE);
				if(list != null && pageIndex == 0){
					saveObject(list, _key);
				}
			} catch (AppException e) {
				list = (ReplyList)readObject(_key);
				if(list == null)
					throw e;
			}
		} else {
			list = (ReplyList)readObject(_key);
			if(list == null)
				list = new ReplyList();
		}
		return list;
	}
	
	public String pubComment(final Context context,final String token,final int id,final int type,final int postId,final String content) throws AppException {
		// Passes straight through to the HTTP layer with no caching or connectivity check.
		return AppHttpClients.pubComment(context,token,id,type,postId,content);
	}
	
	/**
	 * 检测网络是否可用
	 * 
	 * @return
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A network that is still connecting also counts as available.
		return ni != null && ni.isConnectedOrConnecting();
	}

	/**
	 * 获取当前网络类型
	 * 
	 * @return 0：没有网络 1：WIFI网络 2：WAP网络 3：NET网络
	 */
	public int getNetworkType() {
		// Example: a mobile network with APN "CMNET" lowercases to "cmnet" and returns 3. Any
		// other non-empty APN returns 2, and an empty one returns 0. Wi-Fi returns 1, and other
		// network types return 0.
		int netType = 0;
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType;
		}
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {// 移动网络下根据APN区分NET与WAP
			String extraInfo = networkInfo.getExtraInfo();
			if(!FileUtils.isEmpty(extraInfo)){
				if (extraInfo.toLowerCase().equals("cmnet")) {
					netType = NETTYPE_CMNET;
				} else {
					netType = NETTYPE_CMWAP;
				}
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = NETTYPE_WIFI;
		}
		return netType;
	}

	/**
	 * 判断缓存数据是否可读
	 * 
	 * @param cachefile
	 * @return
	 */
	private boolean isReadDataCache(String cachefile) {
		// Deserializes the whole file just to test whether it can be read.
		return readObject(cachefile) != null;
	}

	
	/**
	 * 获取通知
	 * @param context
	 * @param token
	 * @param pageIndex
	 * @param isRefresh
	 * @return
	 * @throws AppException
	 */
	public NoticeList getNoticeList(final Context context,final String token,final int pageIndex,boolean isRefresh) throws AppException{
		// The token is in the key, so each login keeps its own notice cache; for example
		// "noticelist_abc_0_20".
		String _key = "noticelist_"+token+"_"+pageIndex+"_"+PAGE_SIZE;
		NoticeList list = null;
		if(isNetworkConnected() && (!isReadDataCache(_key) || isRefresh)) {
			try {
				list = AppHttpClients.getNotice(context,token, pageIndex, PAGE_SIZE);
				if(list != null && pageIndex == 0){
					saveObject(list, _key);
				}
			} catch (AppException e) {
				list = (NoticeList)readObject(_key);
				if(list == null)
					throw e;
			}
		} else {
			list = (NoticeList)readObject(_key);
			if(list == null)
				list = new NoticeList();
		}
		return list;
	}
}
