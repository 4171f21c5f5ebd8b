/*
 * Fills a list with rows for saved or visited articles, choosing one of eight row layouts per
 * item. The caller sets the list with initData, optionally with a mode number, and grows it with
 * appendData. getItemViewType maps each Article.type to a row kind. getView inflates that kind's
 * layout once, keeps its child views in a ViewHolder stored as the row's tag, then binds the
 * article's fields on every call. Post rows load avatar and picture through the shared image
 * loader and turn links, mentions and topics into colored or clickable spans; image rows run an
 * auto-scrolling slide view tied to the list.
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
import com.lorvotra.jinghua.activity.ImageViewActivity;
import com.lorvotra.jinghua.activity.ReplyArticleActivity;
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

public class FavArticleAdapter extends ArrayAdapter<Article> {

	/**
	 * Row kinds handed to the ListView; getItemViewType returns only 0 to 7, which must stay below
	 * the 8 that getViewTypeCount reports.
	 */
	public static final int TYPE_TOPIC = 0;
	public static final int TYPE_NEWS = 1;
	public static final int TYPE_RSS = 2;
	public static final int TYPE_WEIBO = 3;
	public static final int TYPE_FILE = 4;
	public static final int TYPE_IMAGE = 5;
	public static final int TYPE_FILE_INDEX = 6;
	public static final int TYPE_SPECICAL = 7;
	public static final int TYPE_SPECIACL_LIST = 8;
	public static final int SPECICAL_TYPE = 9;
	public static final String TAG = "ArticleAdapter";

	private LayoutInflater mInflater;
	private ArrayList<Article> mArticles;

	private ImageLoader imageLoader;
	/**
	 * Avatar options: images are cached in memory and on disc, scaled exactly and drawn with
	 * rounded corners.
	 */
	private DisplayImageOptions optionsAuthor;
	/**
	 * Picture options: shows look_long_image_btn while loading, and ic_error when the URI is empty
	 * or loading fails.
	 */
	private DisplayImageOptions optionsPic;

	private int currBoradId = 0;
	private Context context;
	private CustomListView mListView;
	private JinghuaApplication app;
	/**
	 * Icon list read in getView at index tagId - 1.
	 */
	private TypedArray iconTypeArray;


	/**
	 * Needs an Activity whose application is a JinghuaApplication, since both casts throw
	 * ClassCastException otherwise. Leaves mListView null, and TYPE_IMAGE rows then pass that null
	 * to ViewFlow.setListView.
	 */
	public FavArticleAdapter(Context context) {
		this.context = context;
		app = (JinghuaApplication) ((Activity)context).getApplication();
		iconTypeArray = context.getResources().obtainTypedArray(R.array.tag_icons);
		mInflater = LayoutInflater.from(context);
		mArticles = new ArrayList<Article>();

		imageLoader = ImageLoader.getInstance();
		// The corner radius is half of 50dp in pixels: if dip2px returns 100, the radius is 50, so
		// a square image 100 px wide is drawn as a circle.
		optionsAuthor = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new RoundedBitmapDisplayer(DevicesUtils.dip2px(context, 50) / 2)).build();
		optionsPic = new DisplayImageOptions.Builder().showStubImage(R.drawable.look_long_image_btn)
				.showImageForEmptyUri(R.drawable.ic_error).showImageOnFail(R.drawable.ic_error)
				.resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	/**
	 * Same setup as the one-argument constructor, but keeps listView so that slide rows can hand
	 * it to their ViewFlow.
	 */
	public FavArticleAdapter(Context context, CustomListView listView) {
		this.context = context;
		this.mListView = listView;
		app = (JinghuaApplication) ((Activity)context).getApplication();
		iconTypeArray = context.getResources().obtainTypedArray(R.array.tag_icons);
		mInflater = LayoutInflater.from(context);
		mArticles = new ArrayList<Article>();

		imageLoader = ImageLoader.getInstance();
		optionsAuthor = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new RoundedBitmapDisplayer(DevicesUtils.dip2px(context, 50) / 2)).build();
		optionsPic = new DisplayImageOptions.Builder().showStubImage(R.drawable.look_long_image_btn)
				.showImageForEmptyUri(R.drawable.ic_error).showImageOnFail(R.drawable.ic_error)
				.resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	/**
	 * Stores the caller's list object itself, so later appendData calls add into that same list.
	 * type becomes specialType, and getView compares it with 1111 to choose how topic rows look.
	 */
	public void initData(ArrayList<Article> articles, int type) {
		mArticles = articles;
		specialType = type;
		super.notifyDataSetChanged();
	}

	/**
	 * Leaves specialType as the last initData(articles, type) call set it.
	 */
	public void initData(ArrayList<Article> articles) {
		this.mArticles = articles;
		super.notifyDataSetChanged();
	}

	/**
	 * Adds to whatever list initData last stored. A null argument makes addAll throw
	 * NullPointerException.
	 */
	public void appendData(ArrayList<Article> articles) {
		mArticles.addAll(articles);
		super.notifyDataSetChanged();
	}

	/**
	 * ListView uses each row type as an index into its recycle pools, so this must stay above the
	 * largest value getItemViewType returns, which is 7.
	 */
	@Override
	public int getViewTypeCount() {
		return 8;
	}


	/**
	 * Mode set only by initData(articles, type); getView compares it only with 1111.
	 */
	private int specialType;

	@Override
	public int getItemViewType(int position) {

		Article article = getItem(position);
		int type = article.type;
		// Maps Article.type to a row kind in 0..7. For example, 999 becomes TYPE_IMAGE (5) and 9
		// becomes TYPE_SPECICAL (7). Any other type, such as 3 or 7, gets the plain title row
		// (TYPE_TOPIC), since getView has a layout only for these kinds.
		if(type == 1){
			return TYPE_TOPIC;
		}else if(type == 2){
			return TYPE_NEWS;
		}else if(type == 4){
			return  TYPE_RSS;
		}else if(type == 5){
			return TYPE_WEIBO;
		}else if(type == Urls.ARTICLE_TYPE_FILE){
			return TYPE_FILE;
		}else if(type == 8){
			return TYPE_FILE_INDEX;
		}else if(type == Urls.ARTICEL_TYPE_VIEW_FLOW){
			return TYPE_IMAGE;
		}else if(type == 9){
			return TYPE_SPECICAL;
		}else{
			return TYPE_TOPIC ;
		}
	}

	@Override
	public int getCount() {
		return mArticles.size();
	}

	@Override
	public Article getItem(int position) {
		return mArticles.get(position);
	}

	/**
	 * Uses the position as the id, so a row's id changes when items are inserted before it.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Works in two passes. Only when no recycled view is given does the first pass inflate the
	 * layout for the row kind and cache its children in a ViewHolder tag. The second pass binds
	 * this article. ListView hands back only views of the same type, so a recycled holder has the
	 * fields that this kind reads.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Article article = getItem(position);
		int type = getItemViewType(position);

		ViewHolder holder = null;
		if (convertView == null) {
			switch (type) {
			case TYPE_TOPIC:
			case TYPE_NEWS:
			case TYPE_RSS:
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.article_topic_item, null, false);
				holder.tagIcon = (ImageView) convertView.findViewById(R.id.tag_icon);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.mTvReplyNum = (TextView) convertView.findViewById(R.id.reply_num);
				holder.mTvZReplyNum =(TextView)convertView.findViewById(R.id.z_reply_num);
				holder.mTvFavNum = (TextView) convertView.findViewById(R.id.fav_num);
				// The favourite count stays hidden on topic rows; both specialType branches below
				// hide it again.
				holder.mTvFavNum.setVisibility(View.GONE);
				holder.mTvReadNum = (TextView) convertView.findViewById(R.id.read_num);
				holder.mTvTime = (TextView) convertView.findViewById(R.id.time);
				holder.jiang = (ImageView) convertView
						.findViewById(R.id.jiang);
				holder.pin = (ImageView) convertView.findViewById(R.id.pin);
				holder.xue = (ImageView) convertView.findViewById(R.id.xue);
				break;
			case TYPE_FILE_INDEX:
			case TYPE_FILE:
				convertView = mInflater.inflate(R.layout.article_file_item, null, false);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.mTvFavNum = (TextView) convertView.findViewById(R.id.fav_num);
				holder.mTvReadNum = (TextView) convertView.findViewById(R.id.read_num);
				holder.docInfo = (TextView) convertView.findViewById(R.id.doc_Info);
				holder.pdfInfo = (TextView) convertView.findViewById(R.id.pdf_Info);
				holder.pptInfo = (TextView) convertView.findViewById(R.id.ppt_Info);
				break;
			case TYPE_WEIBO:
				convertView = mInflater.inflate(R.layout.article_weibo_item, null, false);
				holder = new ViewHolder();
				holder.authorImage = (ImageView) convertView.findViewById(R.id.author_image);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.content = (TextView) convertView.findViewById(R.id.content);

				holder.contentImage = (ImageView) convertView.findViewById(R.id.content_iamge);
				holder.contextImageBtn = (TextView) convertView.findViewById(R.id.content_iamge_btn);
				break;
			case TYPE_IMAGE:
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.viewflow, null, false);
				holder.frameLayout = (FrameLayout) convertView
						.findViewById(R.id.framelayout);
				holder.viewFlow = (ViewFlow) convertView
						.findViewById(R.id.viewflow);
				// The slide area is as wide as the device and 0.618 of that tall: a 1080 px wide
				// screen gives 1080 * 0.618 = 667.44, which the cast turns into 667 px.
				holder.frameLayout.setLayoutParams(new LinearLayout.LayoutParams(
						DevicesUtils.getDeviceWidth((Activity) context),
						(int) (DevicesUtils.getDeviceWidth((Activity) context) * 0.618)));
				break;
			case TYPE_SPECICAL:
				convertView = mInflater.inflate(R.layout.article_topic_special_item, null, false);
				holder = new ViewHolder();
				holder.todayNew = (TextView) convertView.findViewById(R.id.today_new);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.mTvFavNum = (TextView) convertView.findViewById(R.id.fav_num);
				holder.mTvReadNum = (TextView) convertView.findViewById(R.id.read_num);
				holder.mTvTime = (TextView) convertView.findViewById(R.id.time);
				break;
			default:
				break;
			}
			// The holder rides on the view, so a recycled view skips inflation and the
			// findViewById calls.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		switch (type) {
		case TYPE_TOPIC:
		case TYPE_NEWS:
		case TYPE_RSS:
			// Mode 1111 shows the jiang, pin and xue flags when the article's value is 1, and
			// hides the counts and the time. The hits and replycnt checks below still run
			// afterwards, so a nonzero count shows its view again even in this mode.
			if (specialType == 1111) {
				if (article.jiang == 1) {
					holder.jiang.setVisibility(View.VISIBLE);
				} else {
					holder.jiang.setVisibility(View.GONE);
				}
				if (article.pin == 1) {
					holder.pin.setVisibility(View.VISIBLE);
				} else {
					holder.pin.setVisibility(View.GONE);
				}
				if (article.xue == 1) {
					holder.xue.setVisibility(View.VISIBLE);
				} else {
					holder.xue.setVisibility(View.GONE);
				}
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


			// tagId counts from 1: tagId 3 takes entry 2 of R.array.tag_icons, and 0 hides the
			// icon.
			if(article.tagId!=0){
				Log.e("tagIcon", "tagid++++++++++++:"+article.tagId);
				holder.tagIcon.setVisibility(View.VISIBLE);
				holder.tagIcon.setImageDrawable(context.getResources().getDrawable(iconTypeArray.getResourceId(article.tagId-1,-1)));
			}else {
				holder.tagIcon.setVisibility(View.GONE);
			}

			if (article.hits != 0) {
				holder.mTvReadNum.setText(String.valueOf(article.hits));
				holder.mTvReadNum.setVisibility(View.VISIBLE);
			} else {
				holder.mTvReadNum.setVisibility(View.GONE);
			}

			// The background depends on the count: below 15, 15 to 33, and 34 or more each pick
			// their own drawable. The text is capped further down, so 150 replies shows 99.
			if (article.replycnt != 0) {
				holder.mTvReplyNum.setVisibility(View.VISIBLE);
				if (article.replycnt < 15) {
					holder.mTvReplyNum.setBackgroundResource(R.drawable.reply_count_15_34_bg);

				} else if (15 <= article.replycnt && article.replycnt < 34) {
					holder.mTvReplyNum.setBackgroundResource(R.drawable.reply_count_35_bg);

				} else if (article.replycnt >= 34) {
					holder.mTvReplyNum.setBackgroundResource(R.drawable.reply_count_15_bg);
				}
				holder.mTvZReplyNum.setVisibility(View.GONE);


				// The article is read back from the view's tag inside onClick and put into the
				// intent. putExtra accepts it only because Article is Serializable or Parcelable.
				holder.mTvReplyNum.setTag(article);
				holder.mTvReplyNum.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ReplyArticleActivity.class);
						intent.putExtra("article", (Article) v.getTag());
						context.startActivity(intent);
					}
				});

				if (article.replycnt > 99){
					holder.mTvReplyNum.setText(String.valueOf(99));
				}else{
					holder.mTvReplyNum.setText(String.valueOf(article.replycnt));
				}
				// Adds 35dp of right padding to the title only while the reply count is shown.
				holder.title.setPadding(0, 0, DevicesUtils.dip2px(context, 35) , 0);
			} else {
				holder.mTvZReplyNum.setVisibility(View.GONE);
				holder.mTvReplyNum.setVisibility(View.GONE);
			}
			// Picks the time shown: favtime when isArticleFav is 0, else historytime when
			// isHistory is -1, else posttime. For example, isArticleFav 1 with isHistory -1 shows
			// historytime.
			if (article.isArticleFav == 0) {
				holder.mTvTime.setText(CalendarUtil.getFormat2(article.favtime));
			} else if (article.isHistory == -1) {
				holder.mTvTime.setText(CalendarUtil.getFormat2(article.historytime));
			} else {
				holder.mTvTime.setText(CalendarUtil.getFormat2(article.posttime));
			}
			break;
		case TYPE_WEIBO:
			// A favourite row keeps no post text and no post time: its title stands in for the text.
			if (article.text == null) {
				article.text = article.title;
			}

			// Sizes the picture box from the article's picture size; 0 by 0 means there is no
			// picture and hides both the picture and its button.
			ViewGroup.LayoutParams params = holder.contentImage.getLayoutParams();
			float width = article.pic_width;
			float height = article.pic_height;

			Log.e("test", "article.text:" + article.text);
			Log.e("test", "article.pic_width:" + article.pic_width);
			Log.e("test", "article.pic_height:" + article.pic_height);
			if (width == 0 && height == 0) {
				holder.contentImage.setVisibility(View.GONE);
				holder.contextImageBtn.setVisibility(View.GONE);
			} else {

				// A tall picture is fitted to a height equal to its width: 200 x 600 gives scale
				// 3, height 200 and width 200 / 3 = 66.7. Pictures that are not taller than wide
				// keep their raw size.
				if (height > width){
					float scale = height/width;
					height = width;
					width = height/scale;
				}


				// Adding 0.5 before the int cast rounds to the nearest pixel, so 66.7 becomes 67.
				params.width =(int)(width + 0.5f);
				params.height = (int) (height + 0.5f);
				Log.e("test", "params.width:" + params.width);
				Log.e("test", "params.height:" + params.height);
				holder.contentImage.setLayoutParams(params);

				// This is integer division: 67 x 200 gives 200 / 67 = 2, so the picture is hidden
				// and the long-image button is shown. A 300 x 400 picture becomes 225 x 300, gives
				// 1, and is shown inline.
				if (params.height/params.width >= 2) {
					holder.contentImage.setVisibility(View.GONE);
					holder.contextImageBtn.setVisibility(View.VISIBLE);
				} else {
					holder.contentImage.setVisibility(View.VISIBLE);
					holder.contextImageBtn.setVisibility(View.GONE);
				}

				//闪瞎狗眼（夜间模式）
				if(app.isNightMode()){
					holder.authorImage.setAlpha(50);
					holder.contentImage.setAlpha(50);
				}

				imageLoader.displayImage(article.pic, holder.contentImage, optionsPic);

				// The button and the picture both open ImageViewActivity with original_pic, while
				// the row itself shows article.pic.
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

			// The avatar, name, time and text are bound whether or not the row has a picture.
			imageLoader.displayImage(article.avatar, holder.authorImage, optionsAuthor);
			holder.name.setText(article.author);
			// Post rows show favtime when isArticleFav is 0, and posttime otherwise; there is no
			// history time here.
			holder.time.setText(CalendarUtil.getFormat2(article.isArticleFav == 0 ? article.favtime : article.posttime));
			holder.content.setText(article.text);


			//把文本里面的url链接变为可点击
			Pattern p = Pattern.compile("(https?|ftp|file)://[-A-Z0-9+&@#/%?=~_|!:,.;]*[-A-Z0-9+&@#/%=~_|]", Pattern.CASE_INSENSITIVE);
			Linkify.addLinks(holder.content, p, "");
			// 自定义样式
			CharSequence text = holder.content.getText();
			SpannableStringBuilder style = new SpannableStringBuilder(text);

			//@的判断
			Pattern p1 = Pattern.compile("@[\u4e00-\u9fa5a-zA-Z0-9_]+");
			Matcher m = p1.matcher(article.text);

			// i moves past each match, so indexOf finds this occurrence and not an earlier
			// identical one: in '@a hi @a' the second search starts at 2 and finds 6.
			int i=0;
			String substr;
			while (m.find()) {
				substr = m.group(0);
				// 在找下一个
				i = article.text.indexOf(substr, i);

				Log.e("TAG", "matcher substr" + article.text.substring(i, i + substr.length()));
				System.out.println(article.text.substring(i, i + substr.length()));
				//给找到的结果改变颜色
				ForegroundColorSpan span = new ForegroundColorSpan(app.isNightMode() ?context.getResources().getColor(R.color.jinghao_ait_start_color_night)
						:context.getResources().getColor(R.color.jinghao_ait_start_color));
				style.setSpan(span, i, i + substr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				i += substr.length();
			}

			//#话题的判断
			Pattern pattern = Pattern.compile("#[^#]+#");
			Matcher matcher = pattern.matcher(article.text);
			// Resets the search start so topic offsets are looked up from the beginning of the
			// text.
			i = 0;
			while (matcher.find()) {
				substr = matcher.group(0);
				// 在找下一个
				i = article.text.indexOf(substr, i);
				Log.e("TAG", "matcher substr" + article.text.substring(i, i + substr.length()));
				System.out.println(article.text.substring(i, i + substr.length()));
				//给找到的结果改变颜色
				ForegroundColorSpan span = new ForegroundColorSpan(app.isNightMode() ? context.getResources().getColor(R.color.jinghao_ait_start_color_night)
						:context.getResources().getColor(R.color.jinghao_ait_start_color));
				style.setSpan(span, i, i + substr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				i += substr.length();
			}

			// style, with its mention and topic colors, is put on the view in every case; the links
			// are replaced only when Linkify made the view's text Spannable.
			if (text instanceof Spannable) {
				int end = text.length();
				Spannable sp = (Spannable) text;
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

				// Each URLSpan from Linkify is replaced by a NoLineClickableSpan over the same
				// range, which also receives the URL.
				for (URLSpan url : urls) {
					NoLineClickableSpan noLinkSpan = new NoLineClickableSpan(context, url.getURL());
					style.removeSpan(url);
					// Start and end come from sp, the text Linkify changed, whose offsets equal
					// style's because both hold the same characters.
					style.setSpan(noLinkSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
			}
			// Puts the mention and topic colors and the swapped link spans on the view in one
			// setText.
			holder.content.setText(style);
			//加这一句 点击才有链接效果
			holder.content.setMovementMethod(LinkMovementMethod.getInstance());

			break;
		case TYPE_FILE_INDEX:
		case TYPE_FILE:
			// File and file-index rows share one layout and differ only in their row kind.
			holder.title.setText(article.title);

			if (article.hits != 0) {
				holder.mTvReadNum.setText(String.valueOf(article.hits));
				holder.mTvReadNum.setVisibility(View.VISIBLE);
			} else {
				holder.mTvReadNum.setVisibility(View.GONE);
			}

			if (article.favcnt != 0) {
				holder.mTvFavNum.setText(String.valueOf(article.favcnt));
				holder.mTvFavNum.setVisibility(View.VISIBLE);
			} else {
				holder.mTvFavNum.setVisibility(View.GONE);
			}

			// Only pdf, doc/docx and ppt have a label. Each branch shows its own label and hides
			// the other two; any other extension hides all three.
			if("pdf".equals(article.fileext)){
				holder.pdfInfo.setText("." + article.fileext);
				if (holder.pdfInfo.getVisibility() == View.GONE) {
					holder.pdfInfo.setVisibility(View.VISIBLE);
				}
				if (holder.docInfo.getVisibility() == View.VISIBLE){
					holder.docInfo.setVisibility(View.GONE);
				}
				if (holder.pptInfo.getVisibility() == View.VISIBLE){
					holder.pptInfo.setVisibility(View.GONE);
				}
			}else if("doc".equals(article.fileext) || "docx".equals(article.fileext)){
				holder.docInfo.setText("." + article.fileext);
				if (holder.docInfo.getVisibility() == View.GONE) {
					holder.docInfo.setVisibility(View.VISIBLE);
				}
				if (holder.pdfInfo.getVisibility() == View.VISIBLE){
					holder.pdfInfo.setVisibility(View.GONE);
				}
				if (holder.pptInfo.getVisibility() == View.VISIBLE){
					holder.pptInfo.setVisibility(View.GONE);
				}
			}else if("ppt".equals(article.fileext)){
				holder.pptInfo.setText("." + article.fileext);
				if (holder.pptInfo.getVisibility() == View.GONE) {
					holder.pptInfo.setVisibility(View.VISIBLE);
				}
				if (holder.docInfo.getVisibility() == View.VISIBLE){
					holder.docInfo.setVisibility(View.GONE);
				}
				if (holder.pdfInfo.getVisibility() == View.VISIBLE){
					holder.pdfInfo.setVisibility(View.GONE);
				}
			}else{
				holder.pdfInfo.setVisibility(View.GONE);
				holder.docInfo.setVisibility(View.GONE);
				holder.pptInfo.setVisibility(View.GONE);
			}

			break;
		case TYPE_IMAGE:
			// A new ImageAdapter over article.slides is set on every bind, so a recycled slide row
			// shows this article's slides.
			holder.viewFlow.setAdapter(new ImageAdapter(context,
					article.slides));

			// 循环处理
			holder.viewFlow.setmSideBuffer(article.slides.size());
			// The indicator is found on every bind instead of being kept in the ViewHolder.
			CircleFlowIndicator indic = (CircleFlowIndicator) convertView.findViewById(R.id.viewflowindic);

			holder.viewFlow.setFlowIndicator(indic);
			holder.viewFlow.setTimeSpan(30000);
			holder.viewFlow.setSelection(3000); // 设置初始位置
			holder.viewFlow.startAutoFlowTimer(); // 启动自动播放
			holder.viewFlow.setListView(mListView);
			break;
		case TYPE_SPECICAL:
			holder.title.setText(article.title);

			// Queries the history store for this id and type on every bind. A found record colors
			// the title index_info and no record colors it index_title, so rows already in history
			// look different.
			if (ArticleHistoryDAO.getInstantce(context).getArticle(article.id, article.type) != null) {
				holder.title.setTextColor(context.getResources().getColor(R.color.index_info));
			} else {
				holder.title.setTextColor(context.getResources().getColor(R.color.index_title));
			}
			if (article.favcnt != 0) {
				holder.mTvFavNum.setText(String.valueOf(article.favcnt));
				holder.mTvFavNum.setVisibility(View.VISIBLE);
			} else {
				holder.mTvFavNum.setVisibility(View.GONE);
			}

			if (article.hits != 0) {
				holder.mTvReadNum.setText(String.valueOf(article.hits));
				holder.mTvReadNum.setVisibility(View.VISIBLE);
			} else {
				holder.mTvReadNum.setVisibility(View.GONE);
			}
			// Same time rule as topic rows: favtime, then historytime, then posttime.
			if (article.isArticleFav == 0) {
				holder.mTvTime.setText(CalendarUtil.getFormat2(article.favtime));
			} else if (article.isHistory == -1) {
				holder.mTvTime.setText(CalendarUtil.getFormat2(article.historytime));
			} else {
				holder.mTvTime.setText(CalendarUtil.getFormat2(article.posttime));
			}
			break;
		default:
			break;
		}

		return convertView;
	}

	/**
	 * Stores the board id and logs it.
	 */
	public void setCurrBoradId(int currBoradId) {
		this.currBoradId = currBoradId;
		Log.i("ccy", "curr borad id:" + this.currBoradId);
	}

	/**
	 * One holder type serves every row kind. Each kind fills only the fields its layout has and
	 * the rest stay null, so a field is safe to read only in the branch for the kind that set it.
	 */
	private class ViewHolder {
		ImageView tagIcon;
		TextView title;
		TextView mTvReplyNum;
		TextView mTvZReplyNum;
		TextView mTvFavNum;
		TextView mTvReadNum;
		TextView todayNew;
		TextView specialTextView;
		TextView mTvTime;

		//used in TYPE_FILE
		TextView docInfo;
		TextView pdfInfo;
		TextView pptInfo;

		// used in TYPE_WEIBO
		TextView name;
		TextView time;
		TextView content;
		ImageView authorImage;
		ImageView contentImage;
		TextView contextImageBtn;

		// used in TYPE_IMAGE
		ViewFlow viewFlow;
		FrameLayout frameLayout;

		/**
		 * Flag icons on topic rows; getView sets their visibility only in mode 1111.
		 */
		ImageView jiang;
		ImageView pin;
		ImageView xue;

	}
}
