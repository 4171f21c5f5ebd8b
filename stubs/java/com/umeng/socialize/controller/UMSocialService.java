package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

/**
 * Stand-in for the Umeng socialize SDK's service. The SNS platforms are not rebuilt:
 * openShare hands the content to the system's share chooser.
 */
public class UMSocialService {

    private final SocializeConfig config = new SocializeConfig();
    private String shareContent = "";

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareContent(String content) {
        shareContent = content;
    }

    public void openShare(Activity activity, boolean forceLogin) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, shareContent);
        activity.startActivity(Intent.createChooser(send, null));
    }
}
