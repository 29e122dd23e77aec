package com.melsavio.filepreview;

import android.content.Context;
import android.view.View;

import com.melsavio.filepreview.docFileViewer.DocFilePreviewController;
import com.melsavio.filepreview.pdfcore.PDFCore;
import com.melsavio.filepreview.pdfviewer.PdfPreviewer;
import com.melsavio.filepreview.textFileViewer.TextFilePreviewController;
import com.melsavio.filepreview.zoom.ImagePreviewer;
import com.melsavio.filepreview.zoom.ZoomImageView;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Picks the previewer for a file by its extension: images, PDF, Word (.doc) and plain text.
 */
public class FilePreviewFactory {

    private static final Set<String> IMAGE_EXTENSIONS = new HashSet<>(Arrays.asList(
            "jpg", "jpeg", "png", "bmp", "gif", "webp"));
    private static final Set<String> TEXT_EXTENSIONS = new HashSet<>(Arrays.asList(
            "txt", "log", "ini", "csv", "xml", "json"));
    private static final String PDF_EXTENSION = "pdf";
    private static final String DOC_EXTENSION = "doc";

    /**
     * Only called for paths canPreview accepts. Throws when the file cannot be opened as its kind
     * (e.g. a damaged PDF).
     */
    public static FilePreview create(Context context, String path) throws IOException {
        String ext = getExtension(path);
        if (IMAGE_EXTENSIONS.contains(ext)) {
            return new ImagePreviewer(context, path);
        }
        if (PDF_EXTENSION.equals(ext)) {
            return new PdfPreviewer(context, path, new PDFCore(context, path));
        }
        if (DOC_EXTENSION.equals(ext)) {
            return new DocFilePreviewController(context, path);
        }
        if (TEXT_EXTENSIONS.contains(ext)) {
            return new TextFilePreviewController(context, path);
        }
        throw new IOException("No previewer for " + path);
    }

    public static boolean canPreview(String path) {
        String ext = getExtension(path);
        return IMAGE_EXTENSIONS.contains(ext) || PDF_EXTENSION.equals(ext) || DOC_EXTENSION.equals(ext)
                || TEXT_EXTENSIONS.contains(ext);
    }

    /**
     * A zoomable image takes every drag itself and hands unzoomed drags on to its listener, so the
     * pager must leave the gesture to it.
     */
    public static boolean isInterceptable(View view) {
        return view instanceof ZoomImageView;
    }

    public static void attachListener(View view, PreviewListener listener) {
        if (view instanceof ZoomImageView) {
            ((ZoomImageView) view).setOnOverScrollHandler(listener);
        }
    }

    private static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot <= slash + 1 || dot == path.length() - 1) {
            return "";
        }
        return path.substring(dot + 1).toLowerCase(Locale.US);
    }
}
