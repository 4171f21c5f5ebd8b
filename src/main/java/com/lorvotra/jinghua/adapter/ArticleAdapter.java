/*
 * Binds a list of Article objects to list rows of five kinds: plain title rows, short posts with
 * avatar, picture and highlighted text, file rows with an extension label, an auto-scrolling image
 * carousel, and a featured title row. getItemViewType turns each article's type into a view type
 * id, and getView uses that id twice: once to inflate a layout and cache its child views in a
 * ViewHolder when no recycled view is given, then to fill those views. Callers supply data through
 * initData, which replaces the list, or appendData, which extends it; both notify the list to
 * redraw. Title colours depend on whether ArticleHistoryDAO holds the article, and specialType
 * 1111 switches title rows to a badge-only display.
 */
package com.lorvotra.jinghua.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.lorvotra.jinghua.JinghuaApplication;
import com.lorvotra.jinghua.R;
import com.lorvotra.jinghua.activity.ArticleReplyActivity;
import com.lorvotra.jinghua.activity.ImageViewActivity;
import com.lorvotra.jinghua.dao.ArticleHistoryDAO;
import com.lorvotra.jinghua.https.Urls;
import com.lorvotra.jinghua.model.Article;
import com.lorvotra.jinghua.utils.CalendarUtil;
import com.lorvotra.jinghua.utils.DevicesUtils;
import com.lorvotra.jinghua.utils.Log;
import com.lorvotra.jinghua.widget.CustomListView;
import com.lorvotra.jinghua.widget.NoLineClickableSpan;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class ArticleAdapter extends ArrayAdapter<Article> {
	public static final String TAG = "ArticleAdapter";
	/**
	 * 里程碑(谈论列表页)
	 */
	public static final int TYPE_NEWS = 1;

	/**
	 * 聚合(谈论列表页)
	 */
	public static final int TYPE_RSS = 2;

	/**
	 * 微微(谈论列表页)
	 */
	public static final int TYPE_WEIBO = 3;
	/**
	 * 文档(谈论列表页)
	 */
	public static final int TYPE_FILE = 4;
	/**
	 * 热门主题(谈论)
	 */
	public static final int TYPE_TOPIC = 0;
	/**
	 * 图片轮转(谈论)
	 */
	public static final int TYPE_IMAGE = 5;
	/** 热门文档（列表页） **/
	public static final int TYPE_FILE_INDEX = 6;
	/** 精华精选（列表页） **/
	public static final int TYPE_SPECICAL = 7;

	/**
	 * This value and SPECICAL_TYPE are not among the ids getItemViewType returns, so getView has
	 * no layout for them.
	 */
	public static final int TYPE_SPECIACL_LIST = 8;

	public static final int SPECICAL_TYPE = 9;

	/**
	 * Holds the very list passed to initData, not a copy, so appendData adds into the caller's
	 * list as well.
	 */
	private ArrayList<Article> mArticles;
	private Context context;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions optionsAuthor;
	private DisplayImageOptions optionsPic;
	/**
	 * Set only by the two-argument constructor; getView hands it to each carousel's ViewFlow, so
	 * with the one-argument constructor null is passed there.
	 */
	private CustomListView mListView;

	private int specialType;  //	SPECIAL_TYPE   1111：精心策划标题特殊显示

	/**
	 * Icon resources for tag rows, read in getView at index tagId - 1.
	 */
	private TypedArray iconTypeArray;
	private int currBoradId = 0;
	private JinghuaApplication app;

	/**
	 * The context must be an Activity: it is cast here to reach the application and cast again in
	 * getView to measure the screen width, and any other Context fails the cast.
	 */
	public ArticleAdapter(Context context) {
		this.context = context;
		app = (JinghuaApplication)((Activity)context).getApplication();
		iconTypeArray = context.getResources().obtainTypedArray(R.array.tag_icons);
		mInflater = LayoutInflater.from(context);
		mArticles = new ArrayList<Article>();
		imageLoader = ImageLoader.getInstance();
		// The corner radius is half of 50 dp in pixels, so a 50 dp square image is drawn as a
		// circle; at 2 px per dp the radius is 50 px. Resetting before loading clears the image a
		// recycled row still shows.
		optionsAuthor = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new RoundedBitmapDisplayer(DevicesUtils.dip2px(context, 50) / 2))
				.build();
		// Picture options show the stub drawable while loading and ic_error both for an empty URI
		// and for a failed load.
		optionsPic = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.look_long_image_btn)
				.showImageForEmptyUri(R.drawable.ic_error)
				.showImageOnFail(R.drawable.ic_error).resetViewBeforeLoading(true)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	/**
	 * Same setup as the one-argument constructor, plus the list view that carousel rows pass to
	 * their ViewFlow.
	 */
	public ArticleAdapter(Context context, CustomListView listView) {
		this.context = context;
		mListView = listView;
		app = (JinghuaApplication)((Activity)context).getApplication();
		iconTypeArray = context.getResources().obtainTypedArray(R.array.tag_icons);
		mInflater = LayoutInflater.from(context);
		mArticles = new ArrayList<Article>();
		imageLoader = ImageLoader.getInstance();
		optionsAuthor = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new RoundedBitmapDisplayer(DevicesUtils.dip2px(context, 50) / 2))
				.build();
		optionsPic = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.look_long_image_btn)
				.showImageForEmptyUri(R.drawable.ic_error)
				.showImageOnFail(R.drawable.ic_error).resetViewBeforeLoading(true)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	/**
	 * Replaces the whole list and sets specialType; 1111 turns title rows into the badge display,
	 * any other value gives the normal counters.
	 */
	public void initData(ArrayList<Article> mArticles,int type) {
		this.mArticles = mArticles;
		specialType = type;
		super.notifyDataSetChanged();
	}
	/**
	 * Leaves specialType as an earlier call set it.
	 */
	public void initData(ArrayList<Article> mArticles) {
		this.mArticles = mArticles;
		super.notifyDataSetChanged();
	}

	/**
	 * Adds to whatever list initData stored last; passing null makes addAll throw a
	 * NullPointerException.
	 */
	public void appendData(ArrayList<Article> mArticles) {
		this.mArticles.addAll(mArticles);
		super.notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		// getItemViewType returns only ids 0 to 7, which this count of 8 covers; a new row kind
		// needs both changed together.
		return 8;
	}

	/**
	 * The switch in getView compares these results against the TYPE_ constants, not against
	 * article.type. So article.type 1 maps to 0 (TYPE_TOPIC), 2 to 1 (TYPE_NEWS), 4 to 2
	 * (TYPE_RSS), 5 to 3 (TYPE_WEIBO), 6 to 4 (TYPE_FILE), 999 to 5 (TYPE_IMAGE), 8 to 6
	 * (TYPE_FILE_INDEX) and 9 to 7 (TYPE_SPECICAL). Any other type, such as 3 or 7, gets the plain
	 * title row (TYPE_TOPIC), since getView has a layout only for these kinds.
	 */
	@Override
	public int getItemViewType(int position) {
		Article article = getItem(position);
		if (article.type == 1) {
			return TYPE_TOPIC;
		} else if (article.type == 2) {
			return TYPE_NEWS;
		}else if (article.type == 4) {
			return TYPE_RSS;
		} else if (article.type == 5) {
			return TYPE_WEIBO;
		} else if (article.type == Urls.ARTICLE_TYPE_FILE) {
			return TYPE_FILE;
		} else if (article.type == 8) {
			return TYPE_FILE_INDEX;
		}  else if (article.type == Urls.ARTICEL_TYPE_VIEW_FLOW) {
			return TYPE_IMAGE;
		}else if (article.type == 9) {
			return TYPE_SPECICAL;
		}
		return TYPE_TOPIC;
	}

	@Override
	public int getCount() {
		return mArticles.size();
	}

	@Override
	public Article getItem(int position) {
		return mArticles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it refers to a different article after initData replaces the
		// list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Article article = getItem(position);

		int type = getItemViewType(position);
		ViewHolder holder = null;

		// A layout is inflated only when no recycled view is given; a recycled view's holder is
		// trusted to match this type, because each holder has only the fields its own layout
		// provides.
		if (convertView == null) {
			switch (type) {
			case TYPE_TOPIC:
			case TYPE_RSS:
			case TYPE_NEWS:
				// Inflated without a parent, so the row gets no layout params from the list at
				// this point.
				convertView = mInflater.inflate(R.layout.article_topic_item,
						null, false);
				holder = new ViewHolder();
				holder.tagIcon = (ImageView) convertView
						.findViewById(R.id.tag_icon);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.mTvReplyNum = (TextView) convertView
						.findViewById(R.id.reply_num);
				holder.mTvZReplyNum = (TextView) convertView
						.findViewById(R.id.z_reply_num);
				holder.mTvFavNum = (TextView) convertView
						.findViewById(R.id.fav_num);
				holder.mTvReadNum = (TextView) convertView
						.findViewById(R.id.read_num);
				holder.mTvTime = (TextView) convertView.findViewById(R.id.time);
				holder.jiang = (ImageView) convertView.findViewById(R.id.jiang);
				holder.pin = (ImageView) convertView.findViewById(R.id.pin);
				holder.xue = (ImageView) convertView.findViewById(R.id.xue);

				break;
			case TYPE_WEIBO:
				convertView = mInflater.inflate(R.layout.article_weibo_item,
						null, false);
				holder = new ViewHolder();
				holder.authorImage = (ImageView) convertView
						.findViewById(R.id.author_image);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.contentImage = (ImageView) convertView
						.findViewById(R.id.content_iamge);
				holder.contextImageBtn = (TextView) convertView
						.findViewById(R.id.content_iamge_btn);


				break;
			case TYPE_FILE_INDEX:
			case TYPE_FILE:
				convertView = mInflater.inflate(R.layout.article_file_item,
						null, false);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.mTvFavNum = (TextView) convertView
						.findViewById(R.id.fav_num);
				holder.mTvReadNum = (TextView) convertView
						.findViewById(R.id.read_num);
				holder.docInfo = (TextView) convertView.findViewById(R.id.doc_Info);
				holder.pdfInfo = (TextView) convertView.findViewById(R.id.pdf_Info);
				holder.pptInfo = (TextView) convertView.findViewById(R.id.ppt_Info);
				break;
			case TYPE_IMAGE:
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.viewflow, null, false);
				holder.frameLayout = (FrameLayout) convertView
						.findViewById(R.id.framelayout);
				holder.viewFlow = (ViewFlow) convertView
						.findViewById(R.id.viewflow);

				// The carousel is as wide as the device and 0.618 of that tall; a 1080 px wide
				// screen gives a 1080 x 667 frame, since 1080 * 0.618 = 667.44 is truncated.
				holder.frameLayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
						DevicesUtils.getDeviceWidth((Activity)context), (int) (DevicesUtils.getDeviceWidth((Activity)context) * 0.618)));

				break;
			case TYPE_SPECICAL:
				convertView = mInflater.inflate(R.layout.article_topic_special_item, null,
						false);
				holder = new ViewHolder();
				holder.todayNew = (TextView) convertView.findViewById(R.id.today_new);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.mTvFavNum = (TextView) convertView
						.findViewById(R.id.fav_num);
				holder.mTvReadNum = (TextView) convertView
						.findViewById(R.id.read_num);
				holder.mTvTime = (TextView) convertView.findViewById(R.id.time);
				break;
			}
			// The holder travels with the view so the else branch can skip findViewById on reuse.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		switch (type) {
		case TYPE_TOPIC:
		case TYPE_RSS:
		case TYPE_NEWS:

			// In mode 1111 the jiang, pin and xue badges each show only when their field is 1, and
			// the counters and time start hidden.
			if (specialType == 1111){
				if (article.jiang == 1) {
					holder.jiang.setVisibility(View.VISIBLE);
				} else holder.jiang.setVisibility(View.GONE);

				if (article.pin == 1) {
					holder.pin.setVisibility(View.VISIBLE);
				} else holder.pin.setVisibility(View.GONE);

				if (article.xue == 1) {
					holder.xue.setVisibility(View.VISIBLE);
				} else holder.xue.setVisibility(View.GONE);

				// These visibilities are only a starting point: the hits and replycnt checks below
				// set mTvReadNum and mTvReplyNum again for every row.
				holder.mTvReplyNum.setVisibility(View.GONE);
				holder.mTvZReplyNum.setVisibility(View.GONE);
				holder.mTvFavNum.setVisibility(View.GONE);
				holder.mTvReadNum.setVisibility(View.GONE);
				holder.mTvTime.setVisibility(View.GONE);
			} else {
				holder.mTvReplyNum.setVisibility(View.VISIBLE);
				holder.mTvZReplyNum.setVisibility(View.VISIBLE);
				holder.mTvFavNum.setVisibility(View.GONE);
				holder.mTvReadNum.setVisibility(View.VISIBLE);
				holder.mTvTime.setVisibility(View.VISIBLE);
			}
			holder.title.setText(article.title);
			// tagId is 1-based, so tagId 3 reads the icon at index 2; 0 means no tag and hides the
			// icon.
			if( article.tagId != 0){
				Log.e("tagIcon", "tagid++++++++++++:" + article.tagId);
				holder.tagIcon.setVisibility(View.VISIBLE);
				holder.tagIcon.setImageDrawable(context.getResources().getDrawable(iconTypeArray.getResourceId(article.tagId - 1, -1)));
			}else{
				holder.tagIcon.setVisibility(View.GONE);
			}

			// An article found in the read history by id and type gets the index_info colour, any
			// other gets index_title; both branches set it so a recycled row never keeps the
			// previous colour.
			ArticleHistoryDAO dao = ArticleHistoryDAO.getInstantce(context);
			if (dao.getArticle(article.id, article.type) != null) {
				holder.title.setTextColor(context.getResources().getColor(
						R.color.index_info));
			} else {
				holder.title.setTextColor(context.getResources().getColor(
						R.color.index_title));
			}

			if (article.favcnt != 0){
				holder.mTvFavNum.setText(String.valueOf(article.favcnt));
				holder.mTvFavNum.setVisibility(View.GONE);
			}
			else {
				holder.mTvFavNum.setVisibility(View.GONE);
			}
			if (article.hits != 0) {
				holder.mTvReadNum.setText(String.valueOf(article.hits));
				holder.mTvReadNum.setVisibility(View.VISIBLE);
			}
			else {
				holder.mTvReadNum.setVisibility(View.GONE);
			}
			// A nonzero reply count shows a clickable badge, and mTvZReplyNum is hidden in both
			// branches.
			if (article.replycnt != 0) {
				holder.mTvReplyNum.setVisibility(View.VISIBLE);
				// Backgrounds follow three bands: below 15, 15 to 33, and 34 or more; 20 replies
				// falls in the middle band and uses reply_count_35_bg.
				if (article.replycnt < 15) {
					holder.mTvReplyNum.setBackgroundResource(R.drawable.reply_count_15_34_bg);
				} else if (15 <= article.replycnt && article.replycnt < 34){
					holder.mTvReplyNum.setBackgroundResource(R.drawable.reply_count_35_bg);
				} else if (article.replycnt >= 34){
					holder.mTvReplyNum.setBackgroundResource(R.drawable.reply_count_15_bg);
				}
				holder.mTvZReplyNum.setVisibility(View.GONE);
				// The click handler reads the article back from the view's tag and passes it to
				// ArticleReplyActivity under "article".
				holder.mTvReplyNum.setTag(article);
				holder.mTvReplyNum.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context, ArticleReplyActivity.class);
						intent.putExtra("article", (Article)arg0.getTag());
						context.startActivity(intent);
					}
				});
				// The badge text is capped, so 150 replies shows 99.
				if (article.replycnt > 99) {
					holder.mTvReplyNum.setText(String.valueOf(99));
				}else {
					holder.mTvReplyNum.setText(String.valueOf(article.replycnt));
				}


				// Adds 35 dp of right padding to the title while the reply badge is shown.
				holder.title.setPadding(0, 0, DevicesUtils.dip2px(context, 35), 0);
			} else {


				holder.mTvZReplyNum.setVisibility(View.GONE);
				holder.mTvReplyNum.setVisibility(View.GONE);
			}

			// isArticleFav 0 shows favtime; otherwise isHistory -1 shows historytime; anything
			// else shows posttime, all formatted by CalendarUtil.getFormat2.
			if (article.isArticleFav == 0){
				holder.mTvTime.setText(CalendarUtil.getFormat2(article.favtime));
			}else if (article.isHistory == -1){
				holder.mTvTime.setText(CalendarUtil.getFormat2(article.historytime));
			}else {
				holder.mTvTime.setText(CalendarUtil.getFormat2(article.posttime));
			}
			break;
		case TYPE_WEIBO:
			// The picture's existing params object is edited in place and set back below.
			final ViewGroup.LayoutParams params = holder.contentImage.getLayoutParams();
			float width = article.pic_width;
			float height = article.pic_height;
			Log.e("test", "article.text:" + article.text);
			Log.e("test", "article.pic_width:" + article.pic_width);
			Log.e("test", "article.pic_height:" + article.pic_height);
			// Zero for both sizes means the post has no picture, so neither the image nor the
			// long-image button is shown.
			if (width == 0f && height == 0f) {
				holder.contentImage.setVisibility(View.GONE);
				holder.contextImageBtn.setVisibility(View.GONE);
			} else {
				float preHeight = 0;
				// A portrait picture is scaled to keep its shape with its height cut down to the
				// original width: 300 x 600 gives preHeight 2, height 300 and width 150. A
				// landscape or square picture keeps its given size.
				if (height > width) {
					preHeight = height / width;
					height = width;
					width = height / preHeight;
				}
				params.width = (int) (0.5f + width);
				params.height = (int) (0.5f + height);
				Log.e("test", "params.width:" + params.width);
				Log.e("test", "params.height:" + params.height);
				holder.contentImage.setLayoutParams(params);
				// Compared as the integer ratio of the rounded sizes, without dividing by a width that
				// can round to 0. 200x67 is 2 or more, so the image is hidden and the long-image
				// button is shown instead; a 1.9 ratio stays inline, and a width of 0 counts as long.
				if (params.height >= 2 * params.width) {
					holder.contentImage.setVisibility(View.GONE);
					holder.contextImageBtn.setVisibility(View.VISIBLE);
				} else {
					holder.contentImage.setVisibility(View.VISIBLE);
					holder.contextImageBtn.setVisibility(View.GONE);
				}

				// In night mode the avatar and picture are drawn with alpha 50 out of 255.
				if (app.isNightMode()){
					holder.authorImage.setAlpha(50);
					holder.contentImage.setAlpha(50);
				}

				// The picture is loaded even when the long-image button replaces it; both views
				// open ImageViewActivity with original_pic under "url".
				imageLoader.displayImage(article.pic, holder.contentImage,
						optionsPic);
				holder.contextImageBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ImageViewActivity.class);
						intent.putExtra("url", article.original_pic);
						context.startActivity(intent);
					}
				});

				holder.contentImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ImageViewActivity.class);
						intent.putExtra("url", article.original_pic);
						context.startActivity(intent);
					}
				});

			}

			// Avatar, name, time and text are set for every post, with or without a picture.
			imageLoader.displayImage(article.avatar, holder.authorImage,
					optionsAuthor);
			holder.name.setText(article.author);

			holder.time.setText(CalendarUtil.getFormat2(article.posttime));
			holder.content.setText(article.text);

			// 识别超链接
			Pattern p = Pattern
					.compile(
							"(https?|ftp|file)://[-A-Z0-9+&@#/%?=~_|!:,.;]*[-A-Z0-9+&@#/%=~_|]",
							Pattern.CASE_INSENSITIVE); // URL

			// Linkify puts a URLSpan on each match of the URL pattern; the empty scheme leaves
			// each matched text as the link target.
			Linkify.addLinks(holder.content, p, "");


			// The builder copies the linked text with its spans, so the @ and # colours below can
			// be added on top of the links.
			CharSequence text = holder.content.getText();
			SpannableStringBuilder style = new SpannableStringBuilder(text);


			// 匹配@符号
			Pattern p1 = Pattern.compile("@[\u4e00-\u9fa5a-zA-Z0-9_]+");
			// Offsets are found in article.text but applied to style; they line up because Linkify
			// only adds spans and never changes the characters.
			Matcher m = p1.matcher(article.text);
			int s = 0;
			// 逐条查找
			while (m.find()) {
				String substr = m.group(0);
				// The search goes on after the previous match, so an identical substring found
				// again gets its own offset.
				s = article.text.indexOf(substr, s);
				Log.e("TAG", "matcher substr"+article.text.substring(s, s + substr.length()));
				System.out.println(article.text.substring(s, s + substr.length()));
				//@符号的颜色
				style.setSpan(new ForegroundColorSpan(app.isNightMode()?context.getResources().getColor(R.color.jinghao_ait_start_color_night)
						:context.getResources().getColor(R.color.jinghao_ait_start_color)), s, s
						+ substr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				s += substr.length();
			}

			//#符号
			Pattern pattern = Pattern.compile("#[^#]+#");
			// Each match runs from one # to the next, so "#a# b #c#" colours "#a#" and "#c#", and
			// the scan resumes after a closing #, leaving " b " plain.
			Matcher matcher = pattern.matcher(article.text);
			int t = 0;
			//逐条查找
			while (matcher.find()) {
				String substr = matcher.group(0);
				t = article.text.indexOf(substr, t);
				Log.e("TAG", "matcher substr"+article.text.substring(t, t + substr.length()));
				System.out.println(article.text.substring(t, t + substr.length()));
				style.setSpan(new ForegroundColorSpan(app.isNightMode()?context.getResources().getColor(R.color.jinghao_ait_start_color_night)
						:context.getResources().getColor(R.color.jinghao_ait_start_color)), t, t
						+ substr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				t += substr.length();
			}


			// The styled copy, with @ and # spans, is applied in every case; link spans are swapped
			// only when Linkify made the text Spannable.
			if (text instanceof Spannable) {
				// Each URLSpan is replaced with a NoLineClickableSpan over the same range, opened
				// with the span's URL.
				int end = text.length();
				Spannable sp = (Spannable) text;
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				for (URLSpan url : urls) {
					NoLineClickableSpan noLinkSpan = new NoLineClickableSpan(context, url.getURL());
					style.removeSpan(url);
					// Start and end are read from the Linkify text, which has the same character
					// positions as style.
					style.setSpan(noLinkSpan, sp.getSpanStart(url),
							sp.getSpanEnd(url),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}

			}
			holder.content.setText(style);

			// Without LinkMovementMethod the clickable spans in the text would not respond to
			// taps.
			holder.content.setMovementMethod(LinkMovementMethod.getInstance());
			break;
		case TYPE_FILE_INDEX:
		case TYPE_FILE:
			// File rows show reads only when hits is nonzero; the favourite count stays hidden in
			// both branches.
			holder.title.setText(article.title);
			if (article.hits != 0) {
				holder.mTvReadNum.setText(String.valueOf(article.hits));
				holder.mTvReadNum.setVisibility(View.VISIBLE);
			}
			else {
				holder.mTvReadNum.setVisibility(View.GONE);
			}
			if (article.favcnt != 0) {
				holder.mTvFavNum.setText(String.valueOf(article.favcnt));
				holder.mTvFavNum.setVisibility(View.GONE);
			}
			else {
				holder.mTvFavNum.setVisibility(View.GONE);
			}


			// 判断扩展名
			if ("pdf".equals(article.fileext)){
				// Extensions are compared case-sensitively, so "PDF" gets no label; each matching
				// branch shows one label and hides the other two.
				holder.pdfInfo.setText("."+article.fileext);
				if (holder.pdfInfo.getVisibility() == View.GONE){
					holder.pdfInfo.setVisibility(View.VISIBLE);
				}
				if (holder.docInfo.getVisibility() == View.VISIBLE) {
					holder.docInfo.setVisibility(View.GONE);
				}if (holder.pptInfo.getVisibility() == View.VISIBLE){
					holder.pptInfo.setVisibility(View.GONE);
				}
			}else if ("doc".equals(article.fileext) || "docx".equals(article.fileext)){
				// doc and docx share the docInfo label, which keeps the extension as given, such
				// as ".docx".
				holder.docInfo.setText("."+article.fileext);
				if (holder.docInfo.getVisibility() == View.GONE){
					holder.docInfo.setVisibility(View.VISIBLE);
				}
				if (holder.pdfInfo.getVisibility() == View.VISIBLE){
					holder.pdfInfo.setVisibility(View.GONE);
				}if (holder.pptInfo.getVisibility() == View.VISIBLE){
					holder.pptInfo.setVisibility(View.GONE);
				}
			}else if ("ppt".equals(article.fileext)){
				holder.pptInfo.setText("."+article.fileext);
				if (holder.pptInfo.getVisibility() == View.GONE){
					holder.pptInfo.setVisibility(View.VISIBLE);
				}
				if (holder.docInfo.getVisibility() == View.VISIBLE){
					holder.docInfo.setVisibility(View.GONE);
				}if (holder.pdfInfo.getVisibility() == View.VISIBLE){
					holder.pdfInfo.setVisibility(View.GONE);
				}
			}else {
				// Any other extension has no label; a recycled row hides the one it showed.
				holder.pdfInfo.setVisibility(View.GONE);
				holder.docInfo.setVisibility(View.GONE);
				holder.pptInfo.setVisibility(View.GONE);
			}

			break;
		case TYPE_IMAGE:
			// A new ImageAdapter is made on every bind, and slides must not be null, since its
			// size is read on the next line.
			holder.viewFlow.setAdapter(new ImageAdapter(context,
					article.slides));
			holder.viewFlow.setmSideBuffer(article.slides.size()); // 实际图片张数
			// The indicator is looked up on each bind rather than kept in the holder.
			CircleFlowIndicator indic = (CircleFlowIndicator) convertView
					.findViewById(R.id.viewflowindic);

			holder.viewFlow.setFlowIndicator(indic);
			holder.viewFlow.setTimeSpan(30000);
			holder.viewFlow.setSelection(3000); // 设置初始位置
			holder.viewFlow.startAutoFlowTimer(); // 启动自动播放
			// Passes the list view from the two-argument constructor, or null after the
			// one-argument one.
			holder.viewFlow.setListView(mListView);
			break;
		case TYPE_SPECICAL:

			// Featured rows use the same history colouring and time rules as title rows, but show
			// the favourite count whenever it is nonzero.
			holder.title.setText(article.title);

			ArticleHistoryDAO specialDao = ArticleHistoryDAO.getInstantce(context);
			if (specialDao.getArticle(article.id, article.type) != null) {
				holder.title.setTextColor(context.getResources().getColor(
						R.color.index_info));
			} else {
				holder.title.setTextColor(context.getResources().getColor(
						R.color.index_title));
			}

			if (article.favcnt != 0) {
				holder.mTvFavNum.setText(String.valueOf(article.favcnt));
				holder.mTvFavNum.setVisibility(View.VISIBLE);
			} else
				holder.mTvFavNum.setVisibility(View.GONE);

			if (article.hits != 0) {
				holder.mTvReadNum.setText(String.valueOf(article.hits));
				holder.mTvReadNum.setVisibility(View.VISIBLE);
			} else
				holder.mTvReadNum.setVisibility(View.GONE);

			if (article.isArticleFav == 0){
				holder.mTvTime.setText(CalendarUtil.getFormat2(article.favtime));
			}else if (article.isHistory == -1){
				holder.mTvTime.setText(CalendarUtil.getFormat2(article.historytime));
			}else {
				holder.mTvTime.setText(CalendarUtil.getFormat2(article.posttime));
			}

			break;
		}
		return convertView;
	}

	/**
	 * One holder class serves every layout: only the fields the inflated layout looked up are set
	 * and the rest stay null, so a post row's holder has no title.
	 */
	private class ViewHolder {
		ImageView tagIcon;
		TextView title;
		TextView mTvReplyNum;
		TextView mTvZReplyNum; //主楼评论数
		TextView mTvFavNum;
		TextView mTvReadNum;
		TextView mTvTime;

		TextView pdfInfo;
		TextView docInfo;
		TextView pptInfo;

		ImageView authorImage;
		TextView name;
		TextView time;
		TextView content;
		ImageView contentImage;
		TextView contextImageBtn;

		ViewFlow viewFlow;
		FrameLayout frameLayout;
		ImageView xue;
		ImageView pin;
		ImageView jiang;

		TextView specialTextView; // 精华精选 标题

		TextView todayNew;


	}


	/**
	 * Stores the board id and logs it.
	 */
	public void setCurrBoradId(int currBoradId) {
		this.currBoradId = currBoradId;
		Log.i("ccy", "curr borad id:" + currBoradId);
	}

}
