/*
 * Keeps the user's local favorite articles, stored through ArticleFavDAO, in step with the server.
 * syncFavActivle loads the local list and passes that same list object to syncFavArticle, which
 * uploads local favorites when the count or newest time differs. If asked, it also passes the list
 * to diffFavArticles, which applies server changes to the local database and then broadcasts a
 * fav_changed action. Both methods are static synchronized, so they run one at a time on the class
 * lock, in no fixed order. Single adds and deletes go through addFavActivle and delFavAcitlce,
 * each on its own thread; failures are pushed onto the app's pending add or delete queues, which
 * later sync passes retry and which successes clear.
 */
package com.lorvotra.jinghua.utils;

import android.content.Context;
import android.content.Intent;

import com.lorvotra.jinghua.AppException;
import com.lorvotra.jinghua.JinghuaApplication;
import com.lorvotra.jinghua.dao.ArticleFavDAO;
import com.lorvotra.jinghua.https.AppHttpClient;
import com.lorvotra.jinghua.https.Json2Obj;
import com.lorvotra.jinghua.model.Article;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class SyncFavUtils {
	//出错异常的标签
	public static final String TAG = "SyncFavUtils";
	
	
	/**
	 * 同步收藏
	 * @param app
	 * @param isDiff 是否匹配 好友切换账号 摘要的收藏列表与服务器的收藏列表
	 * @description
	 */
	public static void syncFavActivle(final Context context, final JinghuaApplication app, boolean isDiff) {
		//从数据库中获取收藏列表
		final ArrayList<Article> favArticles = ArticleFavDAO.getInstantce(context).getAllFavArticles(app.getUid());
		//开启线程来操作
		new Thread() {
			@Override
			public void run() {
				// Uploads only when there is at least one local favorite, because syncFavArticle
				// reads element 0 and cannot work on an empty list.
				if (favArticles.size() > 0) {
					//同步本地的收藏到网络
					syncFavArticle(context, app, favArticles);
				}
			};
		}.start();
		// The diff runs on a second thread with the same favArticles list. Because syncFavArticle
		// may remove queued additions from that list, what the diff sees depends on which locked
		// method runs first.
		if (isDiff) {
			//匹配网络的收藏摘要信息与本地数据库的摘要信息
			//开启线程操作
			new Thread() {
				public void run() {
					diffFavArticles(context, app, favArticles);
				};
			}.start();
		}
		
	}
	
	/**
	 * 同步本地收藏到网络
	 * @param app
	 * @description
	 * @notice
	 * 1、远程个人收藏的top1主题的发表时间 与 本地收藏的top1主题的发表时间相等
	 * 2、远程收藏的个数 与 本地收藏的数量相同
	 * 满足上述两个条件 就不需要同步收藏
	 * 不满足就需要同步本地的收藏到网络
	 */
	public static synchronized void syncFavArticle(Context context, JinghuaApplication app,
			ArrayList<Article> favArticles) {
		//添加请求参数
		Map<String, Object> transportParams = new HashMap<String, Object>();
		transportParams.put("token", app.getToken());
		try {
			//请求获取远程的个人收藏的信息
			String res = AppHttpClient.http_post("https://m.api.service.example/suishen/fav/info", transportParams);
			// A null response or a nonzero error code skips the sync without any log.
			if (res != null && Json2Obj.getErrCode(res) == 0) {
				//成功 获得收藏的最后一次收藏的时间 与 收藏的个数
				String lastFavtime = Json2Obj.getString(res, "lastfavtime");
				//获取当前的收藏的数量
				int total = Json2Obj.getInt(res, "total");
				//获取本地收藏top1 的收藏时间进行比较
				String articleFavTime = favArticles.get(0).favtime;
				// If the first local article has no favtime, no comparison is made and nothing is
				// uploaded.
				if (articleFavTime != null) {
					//如果 个数相同 且最新的时间相同 就不进行同步操作
					if(lastFavtime.equals(articleFavTime) && total == favArticles.size()) {
						Log.e(TAG,"不需要同步");
					} else {
						//需要同步从本地到网络
						Log.e(TAG,"需要同步");
						//获取上次添加收藏或者删除收藏失败的数组 队列
						Stack<Article> addFavArticles = app.getFavArticleQueue();
						Stack<Article> delFavArticles = app.getDelFavArticleQueue();
						// Previously failed deletions are resent first. Each call only starts a
						// thread, so this loop returns before any request finishes.
						if (delFavArticles.size() > 0) {	//如果删除失败的数组有数据
							Log.e(TAG, "同步添加本地的删除未成功的收藏");
							//就需要再次删除这些收藏
							for (Article article : delFavArticles) {
								delFavAcitlce(app, article);
							}
						}
						
						if (addFavArticles.size() > 0) {	//如果添加失败的数组有数据
							//同步添加本地的添加未成功的收藏
							Log.e(TAG, "同步添加本地的添加未成功的收藏");
							for (Article addarticle : addFavArticles) {
								addFavActivle(app, addarticle);
							}
						}
						//获取本地的收藏列表中移除这些信息
						favArticles.removeAll(addFavArticles);
						//将剩余的数组上传到网络
						for (Article article : favArticles) {
							addFavActivle(app, article);
						}
					}
				}
			}
		} catch (AppException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 匹配网络的收藏摘要信息与本地数据库的摘要信息，  1、在网络中存在，在本地没有，就要添加 2、本次两边都存在，但是时间新旧不同的以网络端的为标准 3、还有之前没添加到网络上面的则重新添加
	 * @description
	 */
	public static synchronized void diffFavArticles(Context context, JinghuaApplication app, ArrayList<Article> localfavArticles) {
		//1,存入参数
		Map<String, Object> transportParams = new HashMap<String, Object>();
		transportParams.put("token", app.getToken());
		try {
			//2、从服务端获取有效或者无效的收藏信息
			String res = AppHttpClient.http_post("https://m.api.service.example/suishen/fav/rsync", transportParams); 
			// Nothing changes locally and no broadcast is sent unless the request succeeds with
			// error code 0.
			if (res != null && Json2Obj.getErrCode(res) == 0) {
				//3、 成功 解析有效或者无效的文章列表收藏
				ArrayList<Article> serverFavArticle = Json2Obj.parseJson2FavArticles(res);
				if (serverFavArticle.size() > 0) {
					for (Article article : serverFavArticle) {
						//该文章已经被删除
						if (article.isdel == 1) {
							//从本地收藏中查找
							for (Article localArticle : localfavArticles) {
								// Matching relies on Article.equals, and both favtimes must be
								// present before their ages can be compared.
								if (article.equals(localArticle) && localArticle.favtime != null && article.favtime != null) {
									long longstr1, longstr2;
									try {
										// Removing '-', whitespace and ':' turns a yyyy-MM-dd
										// HH:mm:ss time into a 14-digit number whose numeric order
										// matches time order.
										longstr1 = Long.valueOf(localArticle.favtime.replaceAll("[-\\s:]", ""));
										longstr2 = Long.valueOf(article.favtime.replaceAll("[-\\s:]", ""));
									} catch (NumberFormatException e) {
										continue;	//收藏时间不是数字，无法比较新旧，保留本地的收藏
									}
									// The favorite is dropped only when the local favtime is not
									// newer than the server's, so a local favorite made later than
									// the server entry is kept.
									if (longstr1 <= longstr2) {
										//同步删除网络端的该收藏，并删除本地的该收藏
										delFavAcitlce(app, localArticle);
										ArticleFavDAO.getInstantce(context).delete(localArticle.id, localArticle.type, app.getUid());
									}
								}
							}
							// Deleted server entries never reach the save and update steps below.
							continue;
						}
						Article sqlArticle = ArticleFavDAO.getInstantce(context).getArticle(article.id, article.type, app.getUid());
						// A server favorite missing locally is normally saved. If the
						// pending-delete queue holds it, the deletion is resent instead of
						// restoring it.
						if (sqlArticle == null) {	//本地缓存数据库中不存在该信息
							//从服务端添加的收藏列表中去掉，之前被删除服务端却没有删除的的信息
							if (app.getDelFavArticleQueue().contains(article)) {
								//说明用户已经收藏了，现在需要操作，删除该收藏
								delFavAcitlce(app, article);
								continue;
							}
							ArticleFavDAO.getInstantce(context).saveArticle(article, app.getUid());
						} else {
							//存在该收藏信息
							//如果该收藏的时间不同，以网络端的保持一致
							ArticleFavDAO.getInstantce(context).updateArticle(article, app.getUid());
						}
					}
				} else {	//未从服务端获取新的收藏信息
					//更新本地的缓存收藏列表 删除这些收藏，之前没添加到网络上面的除外（等待重新添加）
					for (Article article : localfavArticles) {
						// An empty server list clears local favorites, except those still waiting
						// in the pending-add queue, so those survive to be uploaded again.
						if (!app.getFavArticleQueue().contains(article)) {
							ArticleFavDAO.getInstantce(context).delete(article.id, article.type, app.getUid());
						}
					}
					
				}
				//将匹配的刷新显示的广播发送出去
				Intent intent = new Intent();
				// Sent after either branch, so screens that show favorites can reload.
				intent.setAction("com.lorvotra.jinghua.action.fav_changed");
				context.sendBroadcast(intent);
			}
		} catch (AppException e) {
			e.printStackTrace();
		}
		
		
	}

	/**
	 * 向网络端添加收藏的文章内容
	 * @param app
	 * @param artile
	 * @description
	 */
	public static void addFavActivle(final JinghuaApplication app, final Article artile) {
		// The request runs on a new thread, so callers get no result; the outcome shows only
		// through the pending-add queue.
		new Thread() {
			@Override
			public void run() {
				//存入参数
				Map<String, Object> transportParams = new HashMap<String, Object>();
				transportParams.put("token", app.getToken());
				transportParams.put("id", artile.id);
				transportParams.put("type", artile.type);
				transportParams.put("title", artile.title);
				transportParams.put("author", artile.author);
				transportParams.put("favcnt", artile.favcnt);
				transportParams.put("replycnt", artile.replycnt);
				transportParams.put("hits", artile.hits);
				transportParams.put("favtime", artile.favtime);
				transportParams.put("fileext",artile.fileext);
				try {
					String res = AppHttpClient.http_post("https://m.api.service.example/suishen/fav/add", transportParams);
					// Success removes the article from the pending-add queue if it is there. A
					// failed response or an AppException adds it to that queue for a later
					// syncFavArticle pass.
					if (res != null && Json2Obj.getErrCode(res) == 0) {	//收藏成功
						//从将要收藏列表中取出
						if (app.getFavArticleQueue().contains(artile)) {
							app.removeFavArticle(artile);
						}
						Log.e(TAG, "收藏网络同步添加成功");
					} else {
						//收藏失败 添加到将要同步收藏的队列中
						app.addFavArticle(artile);
						Log.e(TAG, "收藏网络同步添加失败 添加到将要同步收藏的队列中");
					}
				} catch (AppException e) {
					e.printStackTrace();
					//收藏失败 添加到将要同步收藏的队列中
					app.addFavArticle(artile);
					Log.e(TAG, "收藏网络同步添加失败 添加到将要同步收藏的队列中");
				}
			};
		}.start();
	}
	
	
	/**
	 * 将删除收藏操作同步到网络端
	 * @param app
	 * @param article
	 * @description
	 */
	public static void delFavAcitlce(final JinghuaApplication app, final Article article) {
		new Thread() {
			@Override
			public void run() {
				Map<String , Object> transportParams = new HashMap<String, Object>();
				transportParams.put("token", app.getToken());
				transportParams.put("id", article.id);
				transportParams.put("type", article.type);
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
				// deltime carries the device's current time in yyyy-MM-dd HH:mm:ss form, the same
				// shape as favtime values.
				transportParams.put("deltime", df.format(Calendar.getInstance().getTime()));//当前时间
				try {
					String res = AppHttpClient.http_post("https://m.api.service.example/suishen/fav/del", transportParams);
					// Success drops the article from the pending-delete queue, while failure or an
					// exception queues it. Both syncFavArticle and diffFavArticles consult that
					// queue.
					if (res != null && Json2Obj.getErrCode(res) == 0) {	//删除收藏成功
						Log.e(TAG, "收藏网络同步删除成功");
						if (app.getDelFavArticleQueue().contains(article)) {	//从删除失败的数组队列中删除
							app.removeDelFavArticle(article);
						}
					} else {	//同步收藏删除失败 就将这个这些数据添加到队列中待同步
						app.addDelFavArticle(article);
						Log.e(TAG, "添加到将要收藏网络同步删除的队列中");
					}
				} catch (AppException e) {
					e.printStackTrace();	//保存到本地 等待网络好的时候同步到服务端
					app.addDelFavArticle(article);
					Log.e(TAG, "添加到将要收藏网络同步删除的队列中");
				}
			};
		}.start();
		
	}
}
