/*
 * Shows a list of feedback messages in a ListView as chat bubbles, with received ones on the left
 * and sent ones on the right. getItemViewType and getViewTypeCount split the rows into two types,
 * so a recycled row always carries the matching holder in its tag. getView fills in the time and
 * text, and repUrl turns URLs into clickable spans. For locally sent messages, getView also shows
 * the sending, sent or failed state. Tapping a failed bubble calls back into the hosting
 * FeedbackActivity to resend its text.
 */
package com.lorvotra.jinghua.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvotra.jinghua.JinghuaApplication;
import com.lorvotra.jinghua.R;
import com.lorvotra.jinghua.activity.FeedbackActivity;
import com.lorvotra.jinghua.model.FeedBack;
import com.lorvotra.jinghua.widget.NoLineClickableSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * FeedbackActivity 中的MsgAdapter
 */
public class FeedbackMsgAdapter extends BaseAdapter {

	private static final String TAG = FeedbackMsgAdapter.class.getSimpleName();

	/**
	 * These are the two row types returned by getItemViewType. ListView uses them as indices, so
	 * they must stay within 0 to getViewTypeCount()-1, which here means 0 and 1.
	 */
	public interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	/**
	 * Rows are kept in display order. initFeedbackMsg stores the caller's own list object, so
	 * later edits to that list show after the next notifyDataSetChanged.
	 */
	private List<FeedBack> coll;

	private Context ctx;

	private LayoutInflater mInflater;

	private JinghuaApplication app;

	/**
	 * The context must be an Activity, because the constructor casts it to reach the application
	 * and getView casts it to FeedbackActivity for resends.
	 */
	public FeedbackMsgAdapter(Context context) {
		this.ctx = context;
		coll = new ArrayList<FeedBack>();
		app = (JinghuaApplication) ((Activity) ctx).getApplication();
		mInflater = LayoutInflater.from(context);
	}

	public void initFeedbackMsg(List<FeedBack> list) {
		coll = list;
		super.notifyDataSetChanged();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * No row can be selected as a list item, so clicks are handled only by the listener set on a
	 * failed message's text.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public int getCount() {
		return coll.size();
	}

	@Override
	public Object getItem(int position) {
		return coll.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		FeedBack entity = coll.get(position);

		if (entity.isLeftMsg) {
			return IMsgViewType.IMVT_COM_MSG;
		} else {
			return IMsgViewType.IMVT_TO_MSG;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FeedBack entity = coll.get(position);
		boolean isLeftMsg = entity.isLeftMsg;

		ViewRight viewRight = null;
		ViewLeft viewleft = null;

		if (convertView == null) {
			if (isLeftMsg) {
				convertView = mInflater.inflate(R.layout.feedback_msg_left,
						null, false);

				viewleft = new ViewLeft();
				viewleft.tvSendTime = (TextView) convertView
						.findViewById(R.id.tv_sendtime);
				viewleft.tvContent = (TextView) convertView
						.findViewById(R.id.tv_chatcontent);

				convertView.setTag(viewleft);
			} else {
				convertView = mInflater.inflate(R.layout.feedback_msg_right,
						null, false);

				viewRight = new ViewRight();
				viewRight.tvSendTime = (TextView) convertView
						.findViewById(R.id.tv_sendtime);
				viewRight.tvContent = (TextView) convertView
						.findViewById(R.id.tv_chatcontent);
				viewRight.progressBar = (ProgressBar) convertView
						.findViewById(R.id.send_feedback_progressbar);
				viewRight.isSendFailed = (ImageView) convertView
						.findViewById(R.id.item_is_failed);
				viewRight.statusMsg = (TextView) convertView
						.findViewById(R.id.status_msg);
				convertView.setTag(viewRight);
			}
		} else {
			// The cast holds because ListView only passes back a convertView built for the same
			// view type, so a left row never receives a ViewRight tag.
			if (isLeftMsg) {
				viewleft = (ViewLeft) convertView.getTag();

			} else {
				viewRight = (ViewRight) convertView.getTag();
			}
		}

		if (isLeftMsg) { // 接收

			viewleft.tvSendTime.setText(entity.day);
			viewleft.tvContent.setText(entity.content);
			repUrl(viewleft.tvContent);

		} else { // 发送

			viewRight.tvSendTime.setText(entity.day);
			viewRight.tvContent.setText(entity.content);
			repUrl(viewRight.tvContent);
			// Each status branch resets the visibility, background and click listener of every
			// view, because a recycled row may still show another message's state.
			if (entity.isLocal) {
				// sendingStatus: 0 sending, 1 sent, 2 failed
				if (entity.sendingStatus == 0) {
					viewRight.isSendFailed.setVisibility(View.GONE);
					viewRight.progressBar.setVisibility(View.VISIBLE);
					viewRight.statusMsg.setVisibility(View.GONE);
					viewRight.tvContent
							.setBackgroundResource(R.drawable.feedback_right_bg);
					viewRight.tvContent.setOnClickListener(null);
				} else if (entity.sendingStatus == 1) {
					viewRight.progressBar.setVisibility(View.GONE);
					viewRight.isSendFailed.setVisibility(View.GONE);
					viewRight.statusMsg.setVisibility(View.VISIBLE);
					viewRight.statusMsg.setText("已发送");
					viewRight.tvContent
							.setBackgroundResource(R.drawable.feedback_right_bg);
					viewRight.tvContent.setOnClickListener(null);
				} else if (entity.sendingStatus == 2) {
					viewRight.progressBar.setVisibility(View.GONE);
					viewRight.isSendFailed.setVisibility(View.VISIBLE);
					viewRight.statusMsg.setVisibility(View.VISIBLE);
					viewRight.statusMsg.setText("未发送成功，点击重新发送");
					viewRight.tvContent
							.setBackgroundResource(R.drawable.feedback_right_bad_bg);
					// The listener captures the final entity rather than the position, so the
					// resend uses this message's content.
					viewRight.tvContent.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							((FeedbackActivity) ctx).resend(entity.content);
						}
					});
				}
			} else {
				viewRight.isSendFailed.setVisibility(View.GONE);
				viewRight.progressBar.setVisibility(View.GONE);
				viewRight.statusMsg.setVisibility(View.GONE);
				viewRight.tvContent
						.setBackgroundResource(R.drawable.feedback_right_bg);
				viewRight.tvContent.setOnClickListener(null);
			}
		}

		return convertView;
	}

	private void repUrl(TextView tvContent) {
		Pattern p = Pattern
				.compile(
						"(https?|ftp|file)://[-A-Z0-9+&@#/%?=~_|!:,.;]*[-A-Z0-9+&@#/%=~_|]",
						Pattern.CASE_INSENSITIVE);

		Linkify.addLinks(tvContent, p, "");

		CharSequence text = tvContent.getText();
		// Spans are removed from this copy, while their start and end positions are read from the
		// original text, so each range can still be read after its span is gone from the copy.
		SpannableStringBuilder style = new SpannableStringBuilder(text);

		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) text;
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

			NoLineClickableSpan noLinkSpan;
			for (URLSpan url : urls) {
				noLinkSpan = new NoLineClickableSpan(ctx, url.getURL());
				style.removeSpan(url);

				// With EXCLUSIVE_INCLUSIVE, text inserted right after the link joins the span,
				// while text inserted at its start does not.
				style.setSpan(noLinkSpan, sp.getSpanStart(url),
						sp.getSpanEnd(url),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}

			tvContent.setText(style);
		}
		// LinkMovementMethod sends touches to the clickable spans; without it the spans are drawn
		// but never respond.
		tvContent.setMovementMethod(LinkMovementMethod.getInstance());
	}

	static class ViewRight {

		public TextView tvSendTime;

		public TextView tvContent;

		public ProgressBar progressBar;

		public ImageView isSendFailed;

		public TextView statusMsg;
	}

	static class ViewLeft {

		public TextView tvSendTime;

		public TextView tvContent;

	}
}
