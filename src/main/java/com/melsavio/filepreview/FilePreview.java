package com.melsavio.filepreview;

import android.content.Context;
import android.util.Log;
import android.view.View;

/**
 * Base of the previewers. A previewer builds its view once, on the first getView call, and
 * reports through notifyLoadStart / notifyLoadFinish while its content is loaded.
 */
public abstract class FilePreview {

    protected Context context;
    protected String path;

    private ImageZoomable view;

    public FilePreview(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    /**
     * Builds the preview's view. Called once, from getView, on the UI thread.
     */
    protected abstract ImageZoomable createView(Context context);

    public View getView(Context context) {
        if (view == null) {
            view = createView(context);
        }
        return (View) view;
    }

    protected void notifyLoadStart() {
        Log.d("FilePreview", "load start: " + path);
    }

    protected void notifyLoadFinish() {
        Log.d("FilePreview", "load finish: " + path);
    }

    /**
     * The preview has become the page shown: its view takes the focus, so keys reach it.
     */
    public void resume() {
        if (view != null) {
            ((View) view).requestFocus();
        }
    }

    /**
     * Brings the view back to its start (scrolled to the top left), so the preview opens from
     * its beginning the next time it is shown.
     */
    public void activate() {
        if (view != null) {
            ((View) view).scrollTo(0, 0);
        }
    }
}
