package com.lorvotra.jinghua.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The article WebView; the screen uses only WebView's own API on it.
 */
public class ObservableWebView extends WebView {

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
