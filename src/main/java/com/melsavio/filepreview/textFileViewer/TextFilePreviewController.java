package com.melsavio.filepreview.textFileViewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;

import com.melsavio.filepreview.FilePreviewController;
import com.melsavio.filepreview.ImageZoomable;
import com.melsavio.filepreview.R;
import com.melsavio.filepreview.docFileViewer.DocFileView;
import com.melsavio.filepreview.utils.EncodingDetector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Shows a plain text file, decoded with the encoding EncodingDetector finds, in the same text
 * view as Word documents.
 */
public class TextFilePreviewController extends FilePreviewController {

    public TextFilePreviewController(Context context, String filePath) {
        super(context, filePath);
    }

    @SuppressLint("InflateParams")
    @Override
    protected ImageZoomable createView(final Context context) {
        final DocFileView view = (DocFileView) LayoutInflater.from(context).inflate(R.layout.doc_view_container, null);
        onLoadStart();

        new Thread() {
            public void run() {
                try {
                    content = readText(new File(filePath));
                } catch (Exception e) {
                    Log.e("TextFilePreviewController", "Error while reading text file: " + filePath, e);
                } finally {
                    onLoadFinished(context, view);
                }
            }
        }.start();

        return view;
    }

    private static String readText(File file) throws IOException {
        String encoding = new EncodingDetector().detectEncoding(file);
        Charset charset = toCharset(encoding);

        byte[] bytes;
        InputStream input = new FileInputStream(file);
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            bytes = output.toByteArray();
        } finally {
            input.close();
        }

        String text = new String(bytes, charset);
        // A byte order mark decoded by an explicit-endian charset stays as U+FEFF; it is not text.
        if (text.length() > 0 && text.charAt(0) == '\uFEFF') {
            text = text.substring(1);
        }
        return text;
    }

    /**
     * No encoding found, or one Java does not know, reads as UTF-8. GB2312 reads as GBK, its
     * superset, so GBK-only characters decode too.
     */
    private static Charset toCharset(String encoding) {
        if (encoding == null) {
            return Charset.forName("UTF-8");
        }
        if (encoding.equalsIgnoreCase("GB2312")) {
            encoding = "GBK";
        }
        try {
            return Charset.forName(encoding);
        } catch (Exception e) {
            return Charset.forName("UTF-8");
        }
    }
}
