/*
 * Feeds the home slide show. Each position maps onto a slide by remainder, images load through the
 * image loader with an error picture as the fallback, and a tap builds a small Article from the
 * slide and opens the article screen.
 */
package com.lorvotra.jinghua.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvotra.jinghua.R;
import com.lorvotra.jinghua.activity.ArticleViewActivity;
import com.lorvotra.jinghua.model.Article;
import com.lorvotra.jinghua.model.Slides;

import java.util.ArrayList;

/**
 * 首页图片轮播的适配器：循环显示各张图片，点击打开对应的文章。
 */
public class ImageAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<Slides> slides;
    /**
     * Every slide uses the same options: the error image is the stub, the empty-URI image and the
     * failure image, and images are cached in memory and on disk.
     */
    private final DisplayImageOptions options;

    public ImageAdapter(Context context, ArrayList<Slides> slides) {
        this.context = context;
        this.slides = slides;
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_error)
                .showImageForEmptyUri(R.drawable.ic_error)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true).cacheOnDisc(true)
                .build();
    }

    /** 无限循环：位置对图片张数取余 */
    @Override
    public int getCount() {
        // Zero when there are no slides, so getItem never takes a remainder by zero.
        return slides.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Slides getItem(int position) {
        // With 3 slides, position 7 gives 7 % 3 = 1, the second slide.
        return slides.get(position % slides.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled ImageView is reused, and only its image and click target are replaced.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        final Slides slide = getItem(position);
        ImageLoader.getInstance().displayImage(slide.pic, imageView, options);
        // The listener is set on every bind, so a recycled view opens the slide it now shows.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only id, type, title and editTime are copied from the slide into the Article
                // that is passed on.
                Article article = new Article();
                article.id = slide.id;
                article.type = slide.type;
                article.title = slide.title;
                article.editTime = slide.editTime;
                Intent intent = new Intent(context, ArticleViewActivity.class);
                intent.putExtra("article", article);
                context.startActivity(intent);
            }
        });
        return imageView;
    }
}
