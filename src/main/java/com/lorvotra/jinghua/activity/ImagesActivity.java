/*
 * Shows a swipeable gallery of article images, opening at the "position" extra. The images come
 * under "articleimages" as web addresses or local paths. onCreate configures the shared
 * ImageLoader and the display options before attaching the adapter, because the adapter uses both
 * when it builds pages. Each page inflates the image_view layout, loads its image while showing a
 * spinner, and closes the screen on tap. When there is more than one image, a "current/total"
 * counter follows the pager.
 */
package com.lorvotra.jinghua.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.lorvotra.jinghua.AppManager;
import com.lorvotra.jinghua.R;
import com.lorvotra.jinghua.utils.BaiduMtj;
import com.lorvotra.jinghua.utils.UmengAgent;
import com.lorvotra.jinghua.widget.HackyViewPager;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 文章图片查看Activity
 * 
 *
 */
public class ImagesActivity extends Activity implements ViewPager.OnPageChangeListener,View.OnClickListener {

	private static final String TAG = "ImagesActivity";
	private HackyViewPager mPager;
	private ArrayList<String> mImgs;
	/**
	 * Zero-based index of the page being shown; the counter displays it plus one.
	 */
	private int mPosition;
	private TextView mPositionTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.images);
		AppManager.getAppManager().addActivity(this);
		initImageLoader(this);

		// Memory caching is off and EXACTLY scales the decoded image to the view size, which
		// limits memory across pages. Disk caching still lets revisited pages load without the
		// network. Each image fades in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_error)
				.showImageOnFail(R.drawable.ic_error)
				.resetViewBeforeLoading(true)
				.cacheInMemory(false)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();

		mPager = (HackyViewPager)findViewById(R.id.images_view_pager);
		mPositionTv = (TextView) findViewById(R.id.postion_tv);

		mImgs = (ArrayList<String>) getIntent().getSerializableExtra("articleimages");
		mPosition = getIntent().getIntExtra("position", 0);

		// The counter is filled here only for more than one image, so a single image gets no
		// position text.
		if (mImgs!=null&&mImgs.size()>1) {
			updatePositonTv();
		}

		ImagesAdapter adapter = new ImagesAdapter();
		mPager.setAdapter(adapter);

		mPager.setOnPageChangeListener(this);

		mPager.setCurrentItem(mPosition);
	}

	/**
	 * For example, position 2 of 5 images shows "3/5".
	 */
	private void updatePositonTv() {
		int realPosition = mPosition + 1;
		mPositionTv.setText(new StringBuilder()
		.append(realPosition).append("/").append(mImgs.size()));
	}


	private void initImageLoader(Context context) {
		// Worker threads run at NORM_PRIORITY - 2, which is 3. Disk cache files are named by MD5,
		// memory keeps one size per image, and LIFO order serves the newest request first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	private class ImagesAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImgs.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View imageLayout = LayoutInflater.from(ImagesActivity.this).inflate(R.layout.image_view, container, false);
			PhotoView imageView = (PhotoView)imageLayout.findViewById(R.id.image);
			imageView.setOnPhotoTapListener(new PhotoTapListener());
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			final ProgressBar spinner = (ProgressBar)imageLayout.findViewById(R.id.loading);

			String uri = null;
			if(!mImgs.get(position).startsWith("http://") && !mImgs.get(position).startsWith("https://")) {
				uri = "file://" + mImgs.get(position);
			} else {
				uri = mImgs.get(position);
			}

			imageLoader.displayImage(uri, imageView, options, new SimpleImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}
			});

			// The inflated page view itself is the key object returned to the pager. That is why
			// isViewFromObject compares by identity and destroyItem removes the object directly.
			container.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				ImagesActivity.this.finish();
			}
		}
	}


	/**
	 * Taken at construction, before onCreate runs initImageLoader. It is the same singleton, so
	 * that later init also configures this reference.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	DisplayImageOptions options;

	@Override
	public void onPageScrollStateChanged(int arg0) {}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}

	@Override
	public void onPageSelected(int position) {
		// Keeps mPosition in step with swipes so the counter matches the visible page.
		mPosition = position;
		updatePositonTv();
	}
	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaiduMtj.onResume(this);
		UmengAgent.onResume(this, "ImagesActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		BaiduMtj.onPause(this);
		UmengAgent.onPause(this, "ImagesActivity");
	}
}
