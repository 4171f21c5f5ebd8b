package com.umeng.analytics;

import android.content.Context;
import android.webkit.WebView;

/** Stand-in for the Umeng analytics SDK's WebView bridge: adds nothing, collects nothing. */
public class MobclickAgentJSInterface {

    public MobclickAgentJSInterface(Context context, WebView webView) {
    }
}
