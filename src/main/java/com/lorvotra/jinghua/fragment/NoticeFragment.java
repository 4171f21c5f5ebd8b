/*
 * Shows the user's notices in a refreshable, paginated list. onActivityCreated wires the adapter
 * over the shared `array` and calls onRefresh. onRefresh runs LoadTask, which fetches page 1 and
 * replaces the list. onLoadMore runs LoadMoreTask, which fetches page + 1 and appends it. Both
 * tasks call AppHttpClients.getNotice in the background, post any AppException as a toast on the
 * UI thread, then update `page`, the load-more flag and the adapter in onPostExecute. Tapping a
 * reply row opens ArticleReplyActivity for that notice's post.
 */
package com.lorvotra.jinghua.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvotra.jinghua.AppException;
import com.lorvotra.jinghua.JinghuaApplication;
import com.lorvotra.jinghua.R;
import com.lorvotra.jinghua.activity.ArticleReplyActivity;
import com.lorvotra.jinghua.face.FaceConversionUtil;
import com.lorvotra.jinghua.https.AppHttpClients;
import com.lorvotra.jinghua.model.Article;
import com.lorvotra.jinghua.model.Notice;
import com.lorvotra.jinghua.model.NoticeList;
import com.lorvotra.jinghua.model.RoundedImageView;
import com.lorvotra.jinghua.utils.CalendarUtil;
import com.lorvotra.jinghua.utils.ImageLoader;
import com.lorvotra.jinghua.utils.Log;
import com.lorvotra.jinghua.utils.UmengAgent;
import com.lorvotra.jinghua.widget.CustomListView1;
import com.lorvotra.jinghua.widget.OnLoadMoreListener;
import com.lorvotra.jinghua.widget.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class NoticeFragment extends BaseListFragment implements OnRefreshListener,OnLoadMoreListener,AdapterView.OnItemClickListener {

	private CustomListView1 mListView;
	private ArrayList<Notice> array = new ArrayList<Notice>();
	private GroupListAdapter mNoticeAdapter;
	/**
	 * Number of the last page loaded. LoadTask resets it to 1, LoadMoreTask increments it after
	 * each non-null result, and the next load-more asks for page + 1.
	 */
	private int page = 1;
	/**
	 * Held so that a new load-more can cancel the previous one before starting.
	 */
	private LoadMoreTask mLoadMoreTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(tag, "onCreate");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(tag, "onActivityCreated");
		// The fragment's layout must supply a CustomListView1 as its list, or this cast fails.
		mListView = (CustomListView1) this.getListView();
		mNoticeAdapter = new GroupListAdapter(activity, array);
		mListView.setAdapter(mNoticeAdapter);
		mListView.setOnRefreshListener(this);
		mListView.setOnLoadMoreListener(this);
		mListView.setOnItemClickListener(this);
		// Runs last because LoadTask and setSelection both use mListView, which is only set and
		// wired just above.
		onRefresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.notice_fragment, container, false);
		Log.i(tag, "onCreateView");
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only reply notices (type 2) react to a tap. isEnabled disables type 1, 101 and 102 rows,
		// so those rows do not reach this handler.
		Notice notice = (Notice) parent.getAdapter().getItem(position);
		if (notice.noticeType == 2) {
			Intent intent = new Intent(getActivity(), ArticleReplyActivity.class);
			intent.setAction("com.lorvotra.jinghua.NoticeActivty");
			Article article = new Article();
			article.id = notice.topicId;
			article.type = notice.topicType;
			article.postid = notice.postId;
			intent.putExtra("article", article);
			startActivity(intent);
		}
	}

	
	private class GroupListAdapter extends BaseAdapter {
		private List<Notice> notices;
		private Context context;
		private ImageLoader imageLoader;
		/**
		 * The four view types are 0 to 3, matching getViewTypeCount, because ListView needs each
		 * type to lie in the range from 0 up to that count.
		 */
		private static final int REPLY = 0;// 评论
		private static final int SUPPOR = 1; //喜欢
		private static final int TAG_READ = 2;//已读
		private static final int TAG_UNREA = 3;//未读

		public GroupListAdapter(Context context, List<Notice> objects) {
			this.context = context;
			this.notices = objects;
			imageLoader = new ImageLoader(context);
		}

		@Override
		public boolean isEnabled(int position) {
			final Notice notice = (Notice) getItem(position);
			// Like rows (type 1) and read/unread header rows (types 101 and 102) are not
			// clickable.
			if (notice != null && (notice.noticeType == 101 || notice.noticeType==102||notice.noticeType==1)) {
				return false;
			}
			return super.isEnabled(position);
		}

		@Override
		public int getViewTypeCount() {
			return 4;
		}

		@Override
		public int getItemViewType(int position) {
			final Notice bean = (Notice) getItem(position);
			int type = bean.noticeType;
			// Maps noticeType to a view type: 2 to REPLY, 1 to SUPPOR, 101 to TAG_READ, 102 to
			// TAG_UNREA.
			int itemtype = -1;
			if (type == 2) {
				itemtype = REPLY;
			} else if(type == 1){
				itemtype = SUPPOR;
			} else if (type == 101) {
				itemtype = TAG_READ;
			}else if (type == 102) {
				itemtype = TAG_UNREA;
			}
			return itemtype;
		}

		// 每一项
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Notice item = (Notice) getItem(position);
			int type = getItemViewType(position);

			ListItemView listItemView = null;
			// ListView only hands back a recycled view of the same view type, so a reused row's
			// tag holds a ListItemView filled for the matching layout.
			if (convertView == null) {
				switch (type) {
				case REPLY:
					convertView = LayoutInflater.from(context).inflate(
							R.layout.notice_item, null);
					listItemView = new ListItemView();
					listItemView.authorName = (TextView) convertView
							.findViewById(R.id.author_name);
					listItemView.authorAvatar = (RoundedImageView) convertView
							.findViewById(R.id.author_avatar);
					listItemView.authorAvatar.setVisibility(View.VISIBLE);

					listItemView.contents = (TextView) convertView
							.findViewById(R.id.contents);
					listItemView.supportedBtn = (ImageView) convertView
							.findViewById(R.id.support_btn);

					listItemView.contents2 = (TextView) convertView
							.findViewById(R.id.contents2);
					listItemView.postTime = (TextView) convertView
							.findViewById(R.id.post_time);
					convertView.setTag(listItemView);
					break;
				case SUPPOR:
					convertView = LayoutInflater.from(context).inflate(
							R.layout.notice_isupport_tem, null);
					listItemView = new ListItemView();
					listItemView.new_support = (TextView) convertView
							.findViewById(R.id.new_support);
					listItemView.cnt_support = (TextView) convertView
							.findViewById(R.id.cnt_support);
					
					listItemView.supportedBtn = (ImageView) convertView
							.findViewById(R.id.support_btn);

					listItemView.contents2 = (TextView) convertView
							.findViewById(R.id.contents2);
					listItemView.postTime = (TextView) convertView
							.findViewById(R.id.post_time);
					convertView.setTag(listItemView);
					break;
				case TAG_READ:
				case TAG_UNREA:
					convertView = LayoutInflater.from(context).inflate(
							R.layout.notice_tag_item, null);
					listItemView = new ListItemView();
					listItemView.tag = (TextView) convertView
							.findViewById(R.id.tag);
					convertView.setTag(listItemView);
					break;
					
				}
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}

			// Binding runs for both fresh and recycled rows, so every field a layout shows is set
			// again here.
			switch (type) {
			case REPLY:
				SpannableString spannableStringReply = FaceConversionUtil
						.getInstace().getExpressionString(context,
								item.contents);
				listItemView.contents.setText(spannableStringReply);
				listItemView.contents.setVisibility(View.VISIBLE);
				// The reply layout also has support_btn, so it is hidden here; like rows show it
				// below.
				listItemView.supportedBtn.setVisibility(View.GONE);
				listItemView.contents2.setText(item.contentsMe);
				listItemView.postTime.setText(CalendarUtil
						.getFavTimeFormat2(item.postTime));
				listItemView.authorName.setText(item.postUserName);
				imageLoader.DisplayImage(item.postAvatar,
						listItemView.authorAvatar);
				
				break;
			case SUPPOR:
				listItemView.supportedBtn.setVisibility(View.VISIBLE);
				listItemView.supportedBtn.setBackgroundResource(R.drawable.supported_bg);
				SpannableString spannableStringme = FaceConversionUtil.getInstace()
						.getExpressionString(context, item.contentsMe);
				listItemView.contents2.setText(spannableStringme);
				listItemView.postTime.setText(CalendarUtil
						.getFavTimeFormat2(item.postTime));
				// With new_support 3 this renders a grey "(", a red "+3" and a grey ")". It is
				// shown only when the count is above zero.
				listItemView.new_support.setText(Html
						.fromHtml("<font color=\"#7F7F7F\">("
								+ "</font><font color=\"#FF0000\">" + "+"
								+ item.new_support
								+ "</font><font color=\"#7F7F7F\">)"
								+ "</font>"));
				if(item.new_support>0){
					listItemView.new_support.setVisibility(View.VISIBLE);
				}else{
					listItemView.new_support.setVisibility(View.GONE);
				}
				listItemView.cnt_support.setText(String.valueOf(item.cnt_support));
				// The total is shown only from 2 upward. With cnt_support 1 the view is gone.
				if(item.cnt_support>=2){
					listItemView.cnt_support.setVisibility(View.VISIBLE);
				}else{
					listItemView.cnt_support.setVisibility(View.GONE);
				}
				
				break;
			
			case TAG_READ:
				listItemView.tag.setText(item.contents);
				break;
			case TAG_UNREA:
				// Unread headers wrap item.contents in red between a green prefix and a green
				// suffix. Read headers show item.contents as plain text.
				listItemView.tag.setText(Html
						.fromHtml("<font color=\"#52d09d\">"+"您收到了"
								+ "</font><font color=\"#FF0000\">" + item.contents
								+ "</font><font color=\"#52d09d\">"+"新消息"
								+ "</font>"));
				break;
			}
			return convertView;
		}

		@Override
		public int getCount() {
			// Reads the fragment's `array` directly, so the tasks must call notifyDataSetChanged
			// after changing it.
			return notices.size();
		}

		@Override
		public Object getItem(int position) {
			return notices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ListItemView {
			public TextView authorName;
			public RoundedImageView authorAvatar;
			public TextView contents;
			public ImageView supportedBtn;
			public TextView contents2;
			public TextView postTime;
			public TextView new_support;
			public TextView cnt_support;
			// 标签
			public TextView tag;

			ListItemView() {
			}

		}
	}

	

	private class LoadMoreTask extends AsyncTask<Void, Void, NoticeList> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected NoticeList doInBackground(Void... params) {

			// Starts as an empty NoticeList, so a failed request returns this object rather than
			// null.
			NoticeList commentList = new NoticeList();
			try {
				commentList = AppHttpClients.getNotice(activity,
						app.getToken(), page + 1, JinghuaApplication.PAGE_SIZE);
			} catch (final AppException e) {
				e.printStackTrace();
				// makeToast touches the UI, so it is posted to the main thread from the background
				// thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						e.makeToast(activity);
					}
				});
			}
			return commentList;
		}

		@Override
		protected void onPostExecute(NoticeList result) {
			super.onPostExecute(result);

			if (result != null) {
				// The page advances whenever a non-null result arrives.
				page = page + 1;
				if (result.getPageSize() > 0) {
					array.addAll(result.getNoticelist());
				}
				// A page shorter than PAGE_SIZE is taken as the last one. If PAGE_SIZE were 20 and
				// 12 notices came back, load-more would be switched off.
				if (result.getPageSize() < JinghuaApplication.PAGE_SIZE) {
					mListView.setLoadMoreAble(false);
				} else {
					mListView.setLoadMoreAble(true);
				}
				// Passes true here, where LoadTask passes false, marking this size as coming from
				// a load-more.
				mListView.setResultSize(result.getNoticelist().size(), true);
				mNoticeAdapter.notifyDataSetChanged();

			}
		}

	}

	@Override
	public void onLoadMore() {
		// A task cancelled before it finishes does not run onPostExecute. This keeps an older
		// request from appending its page or advancing `page` after the new one starts.
		if (mLoadMoreTask != null) {
			mLoadMoreTask.cancel(true);
		}

		mLoadMoreTask = new LoadMoreTask();
		mLoadMoreTask.execute();

	}

	@Override
	public void onRefresh() {
		// Refresh tasks are not tracked or cancelled, and the list jumps back to the top at once.
		new LoadTask().execute();
		mListView.setSelection(0);

	}

	private class LoadTask extends AsyncTask<Void, Void, NoticeList> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Pairs with onRefreshComplete(1) in onPostExecute, which runs only when the result is
			// non-null.
			mListView.onRefreshing(1);
		}

		@Override
		protected NoticeList doInBackground(Void... params) {

			NoticeList commentList = new NoticeList();
			try {
				commentList = AppHttpClients.getNotice(activity,
						app.getToken(), 1, JinghuaApplication.PAGE_SIZE);
			} catch (final AppException e) {
				e.printStackTrace();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						e.makeToast(activity);
					}
				});
			}
			return commentList;
		}

		@Override
		protected void onPostExecute(NoticeList result) {
			super.onPostExecute(result);
			// The list is cleared before the null check, so it empties even when no result is
			// usable.
			array.clear();
			if (result != null) {
				// the list now holds the first page again
				page = 1;
				if (result.getNoticelist().size() > 0) {
					array.addAll(result.getNoticelist());
					// The load-more flag changes only when the first page has items. An empty
					// first page keeps whatever flag was set before.
					if (result.getNoticelist().size() < JinghuaApplication.PAGE_SIZE) {
						mListView.setLoadMoreAble(false);
					} else {
						mListView.setLoadMoreAble(true);
					}
				}
				mNoticeAdapter.notifyDataSetChanged();
				mListView.setResultSize(result.getNoticelist().size(), false);
				mListView.onRefreshComplete(1);
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Analytics pause and resume are paired under the same fixed name.
		UmengAgent.onPause("UserCenterActivity");
	}

	@Override
	public void onResume() {
		super.onResume();
		UmengAgent.onResume("UserCenterActivity");
	}
}
