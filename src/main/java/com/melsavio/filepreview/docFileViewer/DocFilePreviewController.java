/*
 * Previews a Word document by extracting its text on a background thread and passing the result to
 * the shared preview controller. createView inflates the view, signals onLoadStart, then starts a
 * thread that fills the inherited content field and in every case calls onLoadFinished with that
 * same view.
 */
package com.melsavio.filepreview.docFileViewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;

import com.melsavio.filepreview.FilePreviewController;
import com.melsavio.filepreview.ImageZoomable;
import com.melsavio.filepreview.R;

import org.textmining.text.extraction.WordExtractor;

import java.io.FileInputStream;

public class DocFilePreviewController extends FilePreviewController {

    public DocFilePreviewController(Context context, String filePath) {
        super(context, filePath);
    }

    @SuppressLint("InflateParams")
    @Override
    protected ImageZoomable createView(final Context context) {
        // Inflated without a parent, and cast directly, so the root of doc_view_container must be
        // a DocFileView.
        final DocFileView view = (DocFileView) LayoutInflater.from(context).inflate(R.layout.doc_view_container, null);
        onLoadStart();

        new Thread() {
            public void run() {
                try {
                    FileInputStream fileInput = new FileInputStream(filePath);
                    
                    try {
                        WordExtractor decoder = new WordExtractor();
                        content = decoder.extractText(fileInput);
                    } finally {
                        fileInput.close();
                    }
                } catch (Exception e) {
                    Log.e("DocFilePreviewController", "Error while decoding doc file: " + filePath, e);
                } finally {
                    // Runs in finally so the load is always reported finished, even when opening
                    // or extracting throws and content is left unset; this call happens on the
                    // worker thread.
                    onLoadFinished(context, view);
                }
                
            }
        }.start();
        
        return view;
    }
}
