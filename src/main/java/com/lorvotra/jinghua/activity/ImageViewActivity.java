/*
 * Shows one image, named by the "url" extra, at full size with pinch zoom, and lets the user save
 * it. loadImage starts the display through the shared ImageLoader. Its listener shows a spinner
 * while loading and reveals the save button only after a successful load. The save button copies
 * the file on a background thread and reports through mHandler, which shows a toast on the main
 * thread. Tapping the photo closes the screen.
 */
package com.lorvotra.jinghua.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.lorvotra.jinghua.AppManager;
import com.lorvotra.jinghua.JinghuaApplication;
import com.lorvotra.jinghua.R;
import com.lorvotra.jinghua.utils.BaiduMtj;
import com.lorvotra.jinghua.utils.CustomToast;
import com.lorvotra.jinghua.utils.FileUtils;
import com.lorvotra.jinghua.utils.Log;
import com.lorvotra.jinghua.utils.UmengAgent;

import java.io.File;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 文章图片大图页面
 *
 */
public class ImageViewActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "ImageViewActivity";
	private JinghuaApplication app;
	private ProgressBar spinner;
	private ImageView dl;

	private static final int MSG_DL_IMAGE_SUCCESS = 0;
	private static final int MSG_DL_IMAGE_FAILED  = 1;

	/**
	 * Either a web address or a local file path; the save step branches on the http or https
	 * prefix.
	 */
	private String url = "";
	private PhotoViewAttacher mAttacher;
	private PhotoView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (JinghuaApplication)getApplication();
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.image_view);

		url = getIntent().getStringExtra("url");

		Log.e(TAG, "url:" + url);

		imageView = (PhotoView)findViewById(R.id.image);
		spinner = (ProgressBar)findViewById(R.id.loading);
		dl = (ImageView)findViewById(R.id.dl_pic_btn);
		dl.setOnClickListener(this);

		loadImage();

		// 查看全屏的大图
		mAttacher = new PhotoViewAttacher(imageView);
		mAttacher.setOnPhotoTapListener(new PhotoTapListener());
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {

		case R.id.dl_pic_btn:
			// Copying runs off the UI thread, and the outcome comes back as MSG_DL_IMAGE_SUCCESS
			// or MSG_DL_IMAGE_FAILED.
			new Thread() {
				@Override
				public void run() {

					// The copy goes into the lorvotra_jinghua folder on external storage, named
					// after the image's file name.
					File file = FileUtils.createFile(Environment.getExternalStorageDirectory() + "/lorvotra_jinghua/", FileUtils.getFileName(url));

					boolean res = false;
					if(url.startsWith("http://") || url.startsWith("https://")) {
						imageLoader.getMemoryCache();

						// Web images are saved from the loader's disk cache, which loadImage
						// enabled. If the cache holds no existing file for this URL, res stays
						// false and failure is reported.
						File cacheFile = imageLoader.getDiscCache().get(url);
						if(cacheFile != null && cacheFile.exists()) {
							res = FileUtils.copyFile(cacheFile, file.getAbsolutePath());
						}
					} else {
						// Anything without an http or https prefix is treated as a local path and
						// copied only if that file exists.
						File localFile = new File(url);
						if(localFile.exists()) {
							res = FileUtils.copyFile(localFile, file.getAbsolutePath());
						}
					}

					if(res) {
						mHandler.sendEmptyMessage(MSG_DL_IMAGE_SUCCESS);
					} else {
						mHandler.sendEmptyMessage(MSG_DL_IMAGE_FAILED);
					}
				}
			}.start();
			break;
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_DL_IMAGE_SUCCESS:
				CustomToast.showToast(ImageViewActivity.this, "保存成功");
				break;
			case MSG_DL_IMAGE_FAILED:
				CustomToast.showToast(ImageViewActivity.this, "保存失败");
				break;
			}
		}
	};

	protected ImageLoader imageLoader;

	DisplayImageOptions options;
	private void loadImage() {

		imageLoader = ImageLoader.getInstance();

		// ImageScaleType.NONE and ARGB_8888 keep the image at full resolution for zooming. Disk
		// caching is what the save button later copies from.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_error)
				.showImageOnFail(R.drawable.ic_error)
				.resetViewBeforeLoading(true)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new SimpleBitmapDisplayer())
				.build();

		imageLoader.displayImage(url, imageView, options, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				spinner.setVisibility(View.VISIBLE);
				// The save button stays hidden until onLoadingComplete, so saving is offered only
				// after the image has been loaded.
				dl.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				spinner.setVisibility(View.GONE);
				dl.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				spinner.setVisibility(View.GONE);
				dl.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaiduMtj.onResume(this);
		UmengAgent.onResume(this, "ImageViewActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		BaiduMtj.onPause(this);
		UmengAgent.onPause(this, "ImageViewActivity");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the attacher created in onCreate.
		mAttacher.cleanup();
	}

	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

		@Override
		public void onPhotoTap(View view, float x, float y) {
			ImageViewActivity.this.finish();
		}
	}
}
