package com.melsavio.filemanager.error;

import android.text.TextUtils;

import com.melsavio.filemanager.util.ResourceUtils;
import com.melsavio.filepreview.utils.PreviewException;

/**
 * Carries the failing path and an integer code alongside the message.
 */
public class ShareException extends Exception {
    private int code;
    private String path;

    public ShareException(String errorMsg, String path, int code) {
        super(errorMsg);
        this.code = code;
        this.path = path;
    }

    /**
     * A null throwable gives an empty message. A PreviewException keeps its raw message when the
     * translation comes back empty; other throwables use the translation as is.
     */
    public static ShareException fromThrowable(Throwable thr, String path, int code) {
        if (thr == null) {
            return new ShareException("", path, code);
        }
        if (thr instanceof PreviewException) {
            String msg = ResourceUtils.translateError(thr.getMessage());
            if (TextUtils.isEmpty(msg)) {
                msg = thr.getMessage();
            }
            return new ShareException(msg, path, code);
        }
        return new ShareException(ResourceUtils.translateError(thr.getMessage()), path, code);
    }

    public int getCode() {
        return code;
    }

    public String getPath() {
        return path;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
