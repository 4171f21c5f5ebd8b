/*
 * Null-safe string and path helpers plus small file operations; the file operations log an
 * IOException and report it through the return value instead of throwing.
 */
package com.lorvotra.jinghua.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 字符串与文件的小工具。
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    /** 只有空格、制表符、回车、换行的字符串也算空 */
    public static boolean isEmpty(String input) {
        // Null and "" return at once; otherwise one character outside the four whitespace kinds
        // makes the string non-empty, so " a " is not empty.
        if (input == null || "".equals(input))
            return true;

        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                return false;
            }
        }
        return true;
    }

    /** 文件扩展名（不含点），没有则返回"" */
    public static String getFileFormat(String fileName) {
        if (isEmpty(fileName))
            return "";
        int dot = fileName.lastIndexOf('.');
        // A dot before the last slash belongs to a directory: "a.b/file" gives "", "dir/x.tar.gz"
        // gives "gz", "name." gives "".
        if (dot < 0 || dot < fileName.lastIndexOf('/'))
            return "";
        return fileName.substring(dot + 1);
    }

    /** 路径或网址最后一个'/'之后的部分 */
    public static String getFileName(String filePath) {
        if (isEmpty(filePath))
            return "";
        // With no slash lastIndexOf is -1, so the whole string comes back; a trailing slash gives
        // "".
        return filePath.substring(filePath.lastIndexOf('/') + 1);
    }

    /** 在目录下创建文件，目录不存在时先创建 */
    public static File createFile(String dir, String fileName) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, fileName);
        try {
            // createNewFile leaves an existing file as it is; on failure the File object is still
            // returned, so callers must not assume it exists.
            file.createNewFile();
        } catch (IOException e) {
            Log.e(TAG, "createFile: " + e.getMessage());
        }
        return file;
    }

    /** 复制文件，成功返回true */
    public static boolean copyFile(File src, String destPath) {
        // FileOutputStream creates or truncates destPath; both streams close via
        // try-with-resources, and after an IOException the destination may hold a partial copy
        // while false is returned.
        try (InputStream in = new FileInputStream(src);
                OutputStream out = new FileOutputStream(destPath)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copyFile: " + e.getMessage());
            return false;
        }
    }
}
