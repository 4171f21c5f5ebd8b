/*
 * Keeps the link colour of a clickable span but turns off its underline, and opens mUrl in an
 * ACTION_VIEW intent when tapped.
 */
package com.lorvotra.jinghua.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Link span drawn without an underline; a tap opens the URL.
 */
public class NoLineClickableSpan extends ClickableSpan {

    private Context mContext;
    private String mUrl;

    public NoLineClickableSpan(Context context, String url) {
        mContext = context;
        mUrl = url;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // This clears the underline after super, which sets it along with the link colour.
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
        // This flag lets startActivity work when mContext is not an Activity, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
