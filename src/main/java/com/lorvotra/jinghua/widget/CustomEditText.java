/*
 * Shows or hides a clear icon from two triggers, focus changes and text changes, and clears the
 * text on a tap that lands in the icon's column; the other three compound drawables are kept as
 * they are.
 */
package com.lorvotra.jinghua.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.lorvotra.jinghua.R;

/**
 * EditText with a clear icon at its right end, shown while it has focus and text; tapping the
 * icon clears the text.
 */
public class CustomEditText extends EditText {

    /** Whether the field has focus. */
    public boolean hasFoucs;
    private Drawable mClearDrawable;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setBounds is needed because setCompoundDrawables draws a drawable within its existing
        // bounds, which start empty.
        mClearDrawable = getResources().getDrawable(R.drawable.widget_edit_clear);
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(),
                mClearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
    }

    public void setClearIconVisible(boolean visible) {
        Drawable[] d = getCompoundDrawables();
        // Only the right slot changes; left, top and bottom drawables are passed back unchanged.
        setCompoundDrawables(d[0], d[1], visible ? mClearDrawable : null, d[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Recorded before the icon update so onTextChanged knows whether to react.
        hasFoucs = focused;
        // Losing focus always hides the icon; gaining it shows the icon only if there is text.
        setClearIconVisible(focused && getText().length() > 0);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Also runs from TextView's constructor, before the icon exists.
        if (mClearDrawable != null && hasFoucs) {
            setClearIconVisible(text.length() > 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The icon column runs from width minus the total right padding to width minus the plain
        // right padding; only a release inside it, while the icon shows, clears the text.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()
                && event.getX() < getWidth() - getPaddingRight()) {
            setText("");
        }
        // The event still reaches EditText so normal cursor and focus handling happens.
        return super.onTouchEvent(event);
    }
}
