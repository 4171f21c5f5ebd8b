/*
 * Wraps the shared Universal Image Loader singleton to show avatars: the constructor initialises
 * it once with default settings and builds fixed display options, and DisplayImage either hands a
 * URL to the loader or sets the local default avatar directly.
 */
package com.lorvotra.jinghua.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lorvotra.jinghua.R;

/**
 * 头像加载：异步下载并缓存（交给 Universal Image Loader）；
 * 没有头像或是默认头像地址时显示本地默认头像。
 */
public class ImageLoader {

    private final com.nostra13.universalimageloader.core.ImageLoader loader;
    private final DisplayImageOptions options;

    public ImageLoader(Context context) {
        loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // The loader is process-wide, so init runs only on the first construction.
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        // The default avatar covers loading, an empty URI and a failed download; results are
        // cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.default_avatar)
                .showImageForEmptyUri(R.drawable.default_avatar)
                .showImageOnFail(R.drawable.default_avatar)
                .cacheInMemory(true).cacheOnDisc(true)
                .build();
    }

    public void DisplayImage(String url, ImageView imageView) {
        if (FileUtils.isEmpty(url) || url.endsWith("defavatar.gif")) {
            // Cancelling first stops an earlier request for this reused view from later replacing
            // the default avatar.
            loader.cancelDisplayTask(imageView);
            imageView.setImageResource(R.drawable.default_avatar);
            return;
        }
        loader.displayImage(url, imageView, options);
    }
}
