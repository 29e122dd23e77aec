/*
 * Routes an exception to the user as a dialog or a toast, depending on the exception type and on
 * whether the context is an Activity. The two logging methods accept an exception or throwable and
 * have empty bodies.
 */
package com.melsavio.filemanager.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.melsavio.filemanager.dialogs.DocumentTreeDialog;
import com.melsavio.filemanager.dialogs.MessageDialog;
import com.melsavio.filemanager.error.OperationException;
import com.melsavio.filemanager.error.ShareException;

public class ErrorHandler {

    /**
     * 显示错误详情给用户
     */
    public static void showError(Context context, Exception error) {
        // A null context or a null error shows nothing.
        if (context != null && error != null) {
            // An OperationException raised from an Activity opens a DocumentTreeDialog instead of
            // showing the exception's message. This check comes first, so it wins over the others.
            if (context instanceof Activity && error instanceof OperationException) {
                new DocumentTreeDialog((Activity) context).show();
            } else if (error instanceof ShareException
                    && context instanceof Activity) {
                // 显示包含路径、信息和错误码的对话框
                ShareException e = (ShareException) error;
                // The MessageDialog takes the title, message and code carried by the
                // ShareException. In any other case, including a non-Activity context, a short
                // toast shows getMessage(), which may be null.
                MessageDialog dialog = new MessageDialog(context,
                        e.getTitle(), e.getErrorMessage(), e.getCode());
                dialog.show();
            } else {
                // 显示普通的Toast
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void logException(Exception exception) {
    }

    public static void logThrowable(Throwable throwable) {
    }

}
