package com.melsavio.filepreview;

import android.content.Context;
import android.os.Handler;

import com.melsavio.filepreview.docFileViewer.DocFileView;

/**
 * A previewer whose content is text decoded off the UI thread. The subclass fills content, then
 * calls onLoadFinished, which shows the text on the UI thread.
 */
public abstract class FilePreviewController extends FilePreview {

    protected String filePath;
    protected String content;

    public FilePreviewController(Context context, String filePath) {
        super(context, filePath);
        this.filePath = filePath;
    }

    protected void onLoadStart() {
        notifyLoadStart();
    }

    /**
     * May be called from any thread; the view is filled on the main thread.
     */
    protected void onLoadFinished(Context context, final DocFileView view) {
        final String text = content;
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                view.setContent(text);
                notifyLoadFinish();
            }
        });
    }
}
