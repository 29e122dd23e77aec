package com.melsavio.filepreview.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.melsavio.filepreview.pdfcore.PDFCore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Draws PDF pages off the UI thread. load() reports the start at once on the calling (UI)
 * thread; the bitmap is handed back on the UI thread when the page is drawn.
 */
public class PdfPageLoader {

    /**
     * One background thread draws the pages of every open document, one page at a time.
     */
    private static final ExecutorService RENDER_EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "PdfPageLoader");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final PDFCore pdfCore;
    private final Handler handler;

    public PdfPageLoader(Context context, PDFCore pdfCore) {
        this.pdfCore = pdfCore;
        this.handler = new Handler(context.getMainLooper());
    }

    public int getPageCount() {
        return pdfCore.getPageCount();
    }

    public void load(final PageCallback callback) {
        callback.onLoadBegin(callback.page);

        RENDER_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = pdfCore.drawPage(callback.page, callback.width, callback.height);
                } catch (Exception e) {
                    Log.e("PdfPageLoader", "Error while drawing page " + callback.page, e);
                }

                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoadEnd(callback.page, result);
                    }
                });
            }
        });
    }

    /**
     * Told when a page starts loading and when its bitmap is ready (null when it could not be
     * drawn).
     */
    public interface PageListener {
        void onLoadBegin(int page);

        void onLoadEnd(int page, Bitmap bitmap);
    }

    /**
     * One request: the page index and the size to draw it at.
     */
    public abstract static class PageCallback implements PageListener {
        final int page;
        final int width;
        final int height;

        public PageCallback(int page, int width, int height) {
            this.page = page;
            this.width = width;
            this.height = height;
        }
    }
}
