/*
 * Share failure that carries a dialog title and an integer code next to its message. fromThrowable
 * builds one from any throwable by translating its message.
 */
package com.melsavio.filemanager.error;

import android.text.TextUtils;

import com.melsavio.filemanager.util.ResourceUtils;
import com.melsavio.filepreview.utils.PreviewException;

/**
 * Carries a title for the error dialog and an integer code (the dialog type) alongside the message.
 */
public class ShareException extends Exception {
    private int code;
    private String title;

    public ShareException(String errorMsg, String title, int code) {
        super(errorMsg);
        this.code = code;
        this.title = title;
    }

    /**
     * A null throwable gives an empty message. A PreviewException uses the translated text,
     * falling back to its raw message when the translation is empty. Other throwables get the
     * translation with no fallback.
     */
    public static ShareException fromThrowable(Throwable thr, String title, int code) {
        if (thr == null) {
            return new ShareException("", title, code);
        }
        if (thr instanceof PreviewException) {
            String msg = ResourceUtils.translateError(thr.getMessage());
            if (TextUtils.isEmpty(msg)) {
                msg = thr.getMessage();
            }
            return new ShareException(msg, title, code);
        }
        return new ShareException(ResourceUtils.translateError(thr.getMessage()), title, code);
    }

    public int getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
