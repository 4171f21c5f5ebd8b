/*
 * Keeps the article cache on external storage: readFile and writeFileToSD move UTF-8 text in and
 * out, getSize and deleteFile walk directory trees recursively, and cleanCache uses both to trim
 * CacheArticleUtil.CACHE_ARTICLE_PATH under the size cap, deleting the oldest top-level entries
 * first. Errors are logged and swallowed, except in saveMyBitmap, which throws to its caller.
 */
package com.lorvotra.jinghua.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Comparator;

/**
 * SD卡上的文章缓存文件：读写、计算大小、删除与清理。
 */
public class FilesUtil {

    private static final String TAG = "FilesUtil";
    /** 文章缓存的上限，超过后从最旧的文章开始删除 */
    private static final long MAX_CACHE_SIZE = 30L * 1024 * 1024;

    /** 读出UTF-8文本文件；读不到时返回"" */
    public static String readFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            // Bytes are collected first and decoded once, so a multi-byte character split across
            // two reads stays intact; "" also stands for an unreadable file.
            return bos.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "readFile: " + e.getMessage());
            return "";
        }
    }

    /** 把文本以UTF-8写到 dir/fileName，目录不存在时先创建 */
    public static void writeFileToSD(String content, String dir, String fileName) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // An existing file is overwritten, not appended; a failure is only logged, so callers get
        // no signal.
        try (OutputStream out = new FileOutputStream(new File(folder, fileName))) {
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            Log.e(TAG, "writeFileToSD: " + e.getMessage());
        }
    }

    /** 文件或目录（含子目录）的总字节数 */
    public static long getSize(File file) {
        if (file == null || !file.exists())
            return 0;
        if (file.isFile())
            return file.length();
        long size = 0;
        // listFiles returns null for an unreadable directory, which then counts as 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    /** 字节数转成 B/K/M/G 文字 */
    public static String formetFileSize(long size) {
        // Each step is 1024: 1536 gives "1.50K", 1023 gives "1023B".
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024)
            return size + "B";
        if (size < 1024 * 1024)
            return df.format(size / 1024.0) + "K";
        if (size < 1024 * 1024 * 1024)
            return df.format(size / (1024.0 * 1024)) + "M";
        return df.format(size / (1024.0 * 1024 * 1024)) + "G";
    }

    /** 删除文件或整个目录 */
    public static void deleteFile(File file) {
        // Children go first because File.delete fails on a non-empty directory; a failed delete is
        // ignored.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    /** 缓存超过上限时，按修改时间从旧到新删除文章，直到不超过上限 */
    public static void cleanCache(Context context) {
        File root = new File(CacheArticleUtil.CACHE_ARTICLE_PATH);
        File[] articles = root.listFiles();
        // null when the cache root is missing or not a directory, so there is nothing to clean.
        if (articles == null)
            return;
        long size = getSize(root);
        if (size <= MAX_CACHE_SIZE)
            return;
        // Oldest modification time first; for a directory entry that is the directory's own
        // timestamp.
        Arrays.sort(articles, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Each entry's size is subtracted before it is deleted: at 35 MB total, removing a 4 MB
        // oldest article leaves 31 MB, still over, then a 2 MB one leaves 29 MB and the loop
        // stops.
        for (File article : articles) {
            if (size <= MAX_CACHE_SIZE)
                break;
            size -= getSize(article);
            deleteFile(article);
        }
        Log.i(TAG, "cleanCache: " + formetFileSize(size));
    }

    /** 把位图存到 path（按扩展名选PNG或JPEG），name 是头像所属用户 */
    public static void saveMyBitmap(Bitmap bitmap, String path, String name) throws IOException {
        // Extension "png" in any case picks PNG; anything else, including no extension, picks JPEG
        // at quality 100.
        Bitmap.CompressFormat format = "png".equalsIgnoreCase(FileUtils.getFileFormat(path))
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        // Failing to open the file throws IOException to the caller; name only appears in the log
        // line.
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(format, 100, out);
        }
        Log.i(TAG, "saveMyBitmap: " + name + " -> " + path);
    }
}
