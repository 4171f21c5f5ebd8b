package com.lorvotra.jinghua.face;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.lorvotra.jinghua.R;

/**
 * Turns face codes such as "[微笑]" in a text into their images. The face table is the pair of
 * arrays R.array.widget_face_codes and R.array.widget_face_images.
 */
public class FaceConversionUtil {

    private static final Pattern FACE_CODE = Pattern.compile("\\[[^\\[\\]]+\\]");
    private static FaceConversionUtil mInstance;

    String[] codes;
    int[] images;
    private HashMap<String, Integer> mFaces;

    public static FaceConversionUtil getInstace() {
        if (mInstance == null) {
            mInstance = new FaceConversionUtil();
        }
        return mInstance;
    }

    /** Reads the face table once. */
    void load(Context context) {
        if (mFaces != null) {
            return;
        }
        Resources res = context.getResources();
        codes = res.getStringArray(R.array.widget_face_codes);
        TypedArray ta = res.obtainTypedArray(R.array.widget_face_images);
        images = new int[codes.length];
        mFaces = new HashMap<String, Integer>();
        for (int i = 0; i < codes.length; i++) {
            images[i] = ta.getResourceId(i, 0);
            mFaces.put(codes[i], images[i]);
        }
        ta.recycle();
    }

    /** The text with each known face code drawn as its image, at text size; other spans stay. */
    public SpannableString getExpressionString(Context context, CharSequence text) {
        load(context);
        SpannableString result = new SpannableString(text);
        int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        Matcher m = FACE_CODE.matcher(text);
        while (m.find()) {
            Integer image = mFaces.get(m.group());
            if (image != null) {
                Drawable d = context.getResources().getDrawable(image);
                d.setBounds(0, 0, size, size);
                result.setSpan(new ImageSpan(d), m.start(), m.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return result;
    }
}
