/*
 * Shows a modal progress dialog whose single text view and icon move from a loading state to a
 * success or failed state. The constructor sets up the loading view from texts[0].
 * setSuccessStatus and setFailedStatus take texts[1] and texts[2] through text(), and every status
 * change ends in setStatus.
 */
package com.lorvotra.jinghua.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvotra.jinghua.R;

/**
 * Progress dialog with three states: loading (spinner and texts[0]), success (icon and texts[1])
 * and failed (icon and texts[2]). A state's text can also be given directly.
 */
public class CustomProgressDialog extends Dialog {

    private String[] mTexts;
    private ProgressBar mProgress;
    private ImageView mIcon;
    TextView mText;

    public CustomProgressDialog(Context context, String text) {
        this(context, new String[] { text });
    }

    public CustomProgressDialog(Context context, String[] texts) {
        super(context, R.style.widget_dialog);
        mTexts = texts;
        setContentView(R.layout.widget_progress_dialog);
        // A touch outside the dialog leaves it showing.
        setCanceledOnTouchOutside(false);
        mProgress = (ProgressBar) findViewById(R.id.widget_dialog_progress);
        mIcon = (ImageView) findViewById(R.id.widget_dialog_icon);
        mText = (TextView) findViewById(R.id.widget_dialog_text);
        // texts needs at least one element, or this line throws.
        mText.setText(texts[0]);
    }

    public void setSuccessStatus() {
        setSuccessStatus(text(1));
    }

    public void setSuccessStatus(String text) {
        setStatus(R.drawable.widget_dialog_success, text);
    }

    public void setFailedStatus() {
        setFailedStatus(text(2));
    }

    public void setFailedStatus(String text) {
        setStatus(R.drawable.widget_dialog_failed, text);
    }

    /** Same as setFailedStatus(String), under the name RegisterActivity calls. */
    public void setFailedStatucs(String text) {
        setFailedStatus(text);
    }

    private String text(int index) {
        // For example, with new String[] { "Saving" } the length is 1, so text(1) and text(2) both
        // give "".
        return index < mTexts.length ? mTexts[index] : "";
    }

    private void setStatus(int icon, String text) {
        // Nothing here makes the spinner visible again, so once a status is set the dialog cannot
        // return to loading.
        mProgress.setVisibility(View.GONE);
        mIcon.setImageResource(icon);
        mIcon.setVisibility(View.VISIBLE);
        mText.setText(text);
    }
}
