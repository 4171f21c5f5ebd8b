package com.lorvotra.jinghua.widget;

import android.content.Context;

/**
 * A progress dialog in its loading state whose text can change while it shows.
 */
public class LoadingDialog extends CustomProgressDialog {

    public LoadingDialog(Context context) {
        super(context, "");
    }

    public void setLoadText(String text) {
        mText.setText(text);
    }
}
