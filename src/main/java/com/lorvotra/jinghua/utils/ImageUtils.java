package com.lorvotra.jinghua.utils;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

/**
 * 选图与缩略图工具。
 */
public class ImageUtils {

    private static final String SDCARD = "file:///sdcard/";
    private static final String SDCARD_MNT = "file:///mnt/sdcard/";

    /** file:///sdcard/... 这类非标准Uri转成绝对路径，其他返回null */
    public static String getAbsolutePathFromNoStandardUri(Uri mUri) {
        // Decoding first turns escapes such as %20 back into characters so the path matches the
        // name on disk; either prefix maps to the current external storage root.
        String mUriString = Uri.decode(mUri.toString());
        String sdcard = Environment.getExternalStorageDirectory().getPath() + "/";
        if (mUriString.startsWith(SDCARD)) {
            return sdcard + mUriString.substring(SDCARD.length());
        }
        if (mUriString.startsWith(SDCARD_MNT)) {
            return sdcard + mUriString.substring(SDCARD_MNT.length());
        }
        return null;
    }

    /** 从媒体库查图片的文件路径，查不到返回null */
    public static String getAbsoluteImagePath(Activity context, Uri uri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        // Only the DATA column is requested; a null cursor means the provider gave no answer.
        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        // The finally closes the cursor on every return path.
        try {
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column >= 0 && cursor.moveToFirst()) {
                return cursor.getString(column);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /** 读出图片并裁成 w×h 的缩略图，读不到返回null */
    public static Bitmap loadImgThumbnail(String filePath, int w, int h) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        int sample = 1;
        // Doubles the sample size while the image halved again still covers w×h: a 4000×3000 file
        // for 200×200 stops at 8, decoding 500×375.
        while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
        if (bitmap == null) {
            return null;
        }
        // Scales and centre-crops to exactly w×h, recycling the intermediate bitmap.
        return ThumbnailUtils.extractThumbnail(bitmap, w, h, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
}
