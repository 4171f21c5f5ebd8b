/*
 * Shows a chat-style list of feedback messages, lets the user send new ones, and mirrors the list
 * to a serialized cache after every change. Startup restores the cache first; then, if the
 * "devcies_relataion_status" preference is set, LoadTask appends server entries fetched with
 * maxId. Pull-to-refresh runs LoadMoreTask, which prepends entries fetched with minId. Sending
 * runs on a plain thread that posts SEND_STARTING, then UPLOADSUCCESS or UPLOADFAIL, to mHandler,
 * so every change to the shared data list happens on the main thread. minId and maxId are
 * recomputed from the non-local entries after each merge.
 */
package com.lorvotra.jinghua.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvotra.jinghua.AppException;
import com.lorvotra.jinghua.AppManager;
import com.lorvotra.jinghua.JinghuaApplication;
import com.lorvotra.jinghua.R;
import com.lorvotra.jinghua.adapter.FeedbackMsgAdapter;
import com.lorvotra.jinghua.https.AppHttpClient;
import com.lorvotra.jinghua.https.Json2Obj;
import com.lorvotra.jinghua.model.FeedBack;
import com.lorvotra.jinghua.utils.BaiduMtj;
import com.lorvotra.jinghua.utils.CustomToast;
import com.lorvotra.jinghua.utils.Log;
import com.lorvotra.jinghua.utils.SerializeUtil;
import com.lorvotra.jinghua.utils.SharedPreferencesUtil;
import com.lorvotra.jinghua.utils.UmengAgent;
import com.lorvotra.jinghua.widget.CustomListView;
import com.lorvotra.jinghua.widget.ResizeLinearLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FeedbackActivity extends Activity implements View.OnClickListener {
	public static final String TAG = "FeedbackActivity";

	private Context mContext;
	private CustomListView mListView;
	private FeedbackMsgAdapter mAdapter;
	private EditText mEditTextContent;
	private TextView mBtnSend;
	private ResizeLinearLayout mRoot;
	private JinghuaApplication app;

	private static final int SEND_STARTING = 14;
	private static final int UPLOADSUCCESS = 12;
	private static final int UPLOADFAIL = 13;
	private static final int EXCEPTION = 0;

	private LoadTask mLoadTask;
	/**
	 * Shared message list in display order; the UI thread replaces it with a new list on merges
	 * and mutates it in place on sends.
	 */
	private List<FeedBack> data = new ArrayList<FeedBack>();
	SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Ids of the first and last non-local entries in data, sent to the server as "minid" and
	 * "maxid"; both are 0 when data is empty.
	 */
	private int minId = 0;
	private int maxId = 0;
	/**
	 * Device id read once in onCreate; it may be null and is passed to every request unchanged.
	 */
	private String did;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		app = (JinghuaApplication) getApplication();
		setContentView(R.layout.feedback);
		UmengAgent.onEvent(this, "feedback_id");
		mContext = this;
		did = SharedPreferencesUtil.getValue(this, "did", null);
		Log.e(TAG, "feedback get did:" + did);
		// Keeps the keyboard closed when the screen opens.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initView();
		
	}

	public void initView() {
		mListView = (CustomListView) findViewById(R.id.listview);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		mRoot = (ResizeLinearLayout) findViewById(R.id.root);
		mRoot.setOnResizeListener(new ResizeLinearLayout.OnResizeListener() {

			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				// A zero old size means this is the first layout pass, not a keyboard change, so
				// it is ignored.
				if (oldw != 0 && oldh != 0) {
					if (h > oldh) {
						// 变大，键盘收起
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								// In night mode the hint stays gray in both keyboard states; only
								// day mode switches between black and light gray.
								if (app.isNightMode()) {
									mEditTextContent.setHintTextColor(Color
											.parseColor("#7F7F7F"));
								} else {
									mEditTextContent.setHintTextColor(Color
											.parseColor("#000000"));
								}
							}
						});
					} else {
						// 变小，键盘打开
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								if (app.isNightMode()) {
									mEditTextContent.setHintTextColor(Color
											.parseColor("#7F7F7F"));
								} else {
									mEditTextContent.setHintTextColor(Color
											.parseColor("#cccccc"));
								}
							}
						});
					}
				}
			}
		});
		mBtnSend = (TextView) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(this);
		mAdapter = new FeedbackMsgAdapter(this);
		mAdapter.initFeedbackMsg(data);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				new LoadMoreTask().execute();
			}
		});
		// Hides the list footer.
		mListView.removeFooterView();
		initData();
	}

	public void initData() {
		ArrayList<FeedBack> cacheFeedback = (ArrayList<FeedBack>) SerializeUtil
				.get(this, "feedback_lsit");
		// No cache means an empty list; minId and maxId then stay 0 and any fetch uses maxid 0.
		if (cacheFeedback != null) {
			for (int i = 0; i < cacheFeedback.size(); i++) {
				FeedBack feedback = cacheFeedback.get(i);
				// sendingStatus: 0 sending, 1 sent, 2 failed
				if (feedback.isLocal
						&& feedback.sendingStatus == 0) {
					feedback.sendingStatus = 2;
				}
				// A sent local entry is turned into a regular entry so that initMinMaxId counts it
				// from now on.
				if (feedback.isLocal
						&& feedback.sendingStatus == 1) {
					feedback.isLocal = false;
				}
			}
			data = cacheFeedback;
			// Writes the corrected statuses back to the cache before the list is shown.
			updatSer();
			mAdapter.initFeedbackMsg(data);
			mListView.setSelection(data.size() - 1);
			initMinMaxId();
		}
		boolean isSet = SharedPreferencesUtil.getValue(this,
				"devcies_relataion_status", false);
		if (isSet) {
			mLoadTask = new LoadTask();
			mLoadTask.execute();
		}
	}

	/**
	 * Picks ids by list position, not by value: for data [server id 5, local, server id 9], minId
	 * becomes 5 and maxId 9. If data is non-empty but every entry is local, both keep their
	 * previous values.
	 */
	private void initMinMaxId() {
		if (data == null || data.size() == 0) {
			minId = 0;
			maxId = 0;
			return;
		}
		ArrayList<FeedBack> netData = new ArrayList<FeedBack>();
		for (int i = 0; i < data.size(); i++) {
			FeedBack feedback = data.get(i);
			if (!feedback.isLocal) {
				netData.add(feedback);
			}
		}
		if (netData.size() > 0) {
			minId = netData.get(0).id;
			maxId = netData.get(netData.size() - 1).id;
		}
	}

	private void updatSer() {
		// Snapshot taken on the calling thread so the background write sees a stable list while
		// data keeps changing.
		final ArrayList<FeedBack> copy = new ArrayList<FeedBack>(data);
		new Thread(new Runnable() {

			@Override
			public void run() {
				SerializeUtil.put(app, copy, "feedback_lsit");
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			String contString = mEditTextContent.getText().toString();
			// Only zero-length input is refused; whitespace-only text is still sent.
			if (contString.length() > 0) {
				sendFeedBack(contString);
				mEditTextContent.setText("");
			} else {
				CustomToast.showToast(this, "反馈不能为空");
			}
			break;
		}
	}

	private void sendFeedBack(final String contentString) {
		// The date is fixed on the calling thread, at the moment of sending.
		final String day = sf.format(Calendar.getInstance().getTime());
		new Thread(new Runnable() {

			@Override
			public void run() {
				final FeedBack entity = new FeedBack();
				entity.day = day;
				entity.content = contentString;
				// Posted before the network call; since the handler runs messages in order, the
				// entry is always in data before its success or failure update reaches the same
				// object.
				Message start = Message.obtain();
				start.what = SEND_STARTING;
				start.obj = entity;
				mHandler.sendMessage(start);

				HashMap<String, Object> transportParams = new HashMap<String, Object>();
				transportParams.put("did", did);
				transportParams.put("content", contentString);

				try {
					String str = AppHttpClient.http_post(
							"http://m.api.service.example/app/android/feedback",
							transportParams);
					JSONObject result = new JSONObject(str);
					if (result != null) {
						// Success means the "err" field equals "0"; any other value, a missing
						// field or a parse error ends as UPLOADFAIL.
						if (result.getString("err").equals("0")) {
							Message msg = Message.obtain();
							msg.what = UPLOADSUCCESS;
							msg.obj = entity;
							mHandler.sendMessage(msg);
							Log.e(TAG, "upload image succ, " + result.toString());
						} else {
							Message msg = Message.obtain();
							msg.what = UPLOADFAIL;
							msg.obj = entity;
							mHandler.sendMessage(msg);
							Log.e(TAG, "upload image fail, " + result.toString());
						}
					}
				} catch (Exception e) {
					Message msg = Message.obtain();
					msg.what = UPLOADFAIL;
					msg.obj = entity;
					mHandler.sendMessage(msg);
					e.printStackTrace();
					Log.e(TAG, "upload pm image error, " + e.getMessage());
				}

			}
		}).start();
	}

	/**
	 * Called with the text of a failed message. The loop keeps the last local entry with equal
	 * content, removes it, and sends the text again, which adds a fresh entry at the end. If
	 * nothing matches, nothing is sent.
	 */
	public void resend(String content) {
		FeedBack target = null;
		for (FeedBack tag : data) {
			if (tag.isLocal && content != null && content.equals(tag.content)) {
				target = tag;
			}
		}
		if (target != null) {
			data.remove(target);
			sendFeedBack(content);
		}
	}

	/**
	 * Runs on the main thread and is the only place that adds sent entries to data and changes
	 * their sendingStatus; each change re-renders, scrolls to the bottom and re-caches.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SEND_STARTING:
				FeedBack message1 = (FeedBack) msg.obj;
				message1.isLocal = true;
				message1.isLeftMsg = false;
				message1.sendingStatus = 0;
				data.add(message1);
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(mListView.getCount() - 1);
				updatSer();
				break;
			case UPLOADSUCCESS:
				FeedBack message2 = (FeedBack) msg.obj;
				message2.sendingStatus = 1;
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(mListView.getCount() - 1);
				updatSer();
				break;
			case UPLOADFAIL:
				FeedBack message3 = (FeedBack) msg.obj;
				message3.sendingStatus = 2;
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(mListView.getCount() - 1);
				updatSer();
				break;
			case EXCEPTION:
				// Expects msg.obj to be an AppException and shows it as a toast.
				AppException e = (AppException) msg.obj;
				e.makeToast(mContext);
				break;
			default:
				break;
			}
		}
	};

	private class LoadTask extends AsyncTask<Object, Void, ArrayList<FeedBack>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<FeedBack> doInBackground(Object... arg0) {
			String jsonString;
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("did", did);
			// LoadTask sends maxId; LoadMoreTask sends minId to the same endpoint.
			params.put("maxid", maxId);
			ArrayList<FeedBack> list = null;
			try {
				jsonString = AppHttpClient.http_post(
						"http://m.api.service.example/app/android/feedbackList", params);
				if (jsonString == null) {
					list = null;
				} else {
					list = Json2Obj.parseJson2Feedback(jsonString);
				}
			} catch (final AppException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						e.makeToast(mContext);
					}
				});
				list = null;
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<FeedBack> result) {
			super.onPostExecute(result);
			// A null or empty result leaves data, the ids and the cache untouched.
			if (result != null && result.size() > 0) {
				ArrayList<FeedBack> newData = new ArrayList<FeedBack>();
				newData.addAll(data);
				// The batch is reversed so its last element comes first, then appended after the
				// current entries; scrolling moves to the new bottom.
				Collections.reverse(result);
				newData.addAll(result);
				data = newData;
				initMinMaxId();
				mAdapter.initFeedbackMsg(data);
				mListView.setSelection(data.size() - 1);
				updatSer();
			}
		}
	}

	private class LoadMoreTask extends
			AsyncTask<Object, Void, ArrayList<FeedBack>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the list's refreshing state while the request runs.
			mListView.onRefreshing();
		}

		@Override
		protected ArrayList<FeedBack> doInBackground(Object... arg0) {
			String jsonString;
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("did", did);
			params.put("minid", minId);
			ArrayList<FeedBack> list = null;
			try {
				jsonString = AppHttpClient.http_post(
						"http://m.api.service.example/app/android/feedbackList", params);
				if (jsonString == null) {
					list = null;
				} else {
					list = Json2Obj.parseJson2Feedback(jsonString);
				}
			} catch (final AppException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						e.makeToast(mContext);
					}
				});
				list = null;
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<FeedBack> result) {
			super.onPostExecute(result);
			if (result != null && result.size() > 0) {
				ArrayList<FeedBack> newData = new ArrayList<FeedBack>();
				// Reversed like LoadTask's batch but placed before the current entries, so older
				// items appear on top; the scroll position is not moved.
				Collections.reverse(result);
				newData.addAll(result);
				newData.addAll(data);
				data = newData;
				initMinMaxId();
				mAdapter.initFeedbackMsg(data);
				updatSer();
			}
			// Runs even when nothing was loaded, so the refresh indicator always stops.
			mListView.onRefreshComplete();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaiduMtj.onResume(this);
		UmengAgent.onResume(this, TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		BaiduMtj.onPause(this);
		UmengAgent.onPause(this, TAG);
	}
}
