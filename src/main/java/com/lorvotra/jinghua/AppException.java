/*
 * Wraps each failure of a server call in one checked type whose kind is fixed by the factory used:
 * network for I/O errors, http for a non-2xx status and json for an answer that cannot be parsed.
 * makeToast then maps that kind to a short message for the user.
 */
package com.lorvotra.jinghua;

import android.content.Context;

import com.lorvotra.jinghua.utils.CustomToast;

/**
 * The app's checked error: a failed request, a bad HTTP status or an unreadable body.
 * makeToast tells the user in a few words.
 */
public class AppException extends Exception {

    private static final long serialVersionUID = 1L;

    private static final int TYPE_NETWORK = 1;
    private static final int TYPE_HTTP_CODE = 2;
    private static final int TYPE_JSON = 3;

    /**
     * One of the three TYPE_ constants. The constructor is private, so only the factories set it.
     */
    private final int type;
    /**
     * The HTTP status for TYPE_HTTP_CODE, and 0 for the other kinds.
     */
    private final int code;

    private AppException(int type, int code, String message, Exception cause) {
        super(message, cause);
        this.type = type;
        this.code = code;
    }

    public static AppException json(Exception e) {
        return new AppException(TYPE_JSON, 0, e.getMessage(), e);
    }

    public static AppException network(Exception e) {
        return new AppException(TYPE_NETWORK, 0, e.getMessage(), e);
    }

    public static AppException http(int code) {
        return new AppException(TYPE_HTTP_CODE, code, "HTTP " + code, null);
    }

    /** 在界面线程里提示错误 */
    public void makeToast(Context context) {
        // TYPE_NETWORK has no case of its own, so it falls to default.
        switch (type) {
        case TYPE_HTTP_CODE:
            CustomToast.showToast(context, "服务器异常，错误码：" + code);
            break;
        case TYPE_JSON:
            CustomToast.showToast(context, "数据解析异常");
            break;
        default:
            CustomToast.showToast(context, "网络不给力");
            break;
        }
    }
}
