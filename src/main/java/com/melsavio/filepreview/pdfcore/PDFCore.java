package com.melsavio.filepreview.pdfcore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.IOException;

/**
 * One open PDF document. Pages are drawn by PdfBox-Android into Android bitmaps. The document is
 * not thread-safe, so every call is synchronized.
 */
public class PDFCore {

    private PDDocument document;
    private PDFRenderer renderer;

    /**
     * Opens the PDF at path. Throws when the file cannot be read or is not a PDF.
     */
    public PDFCore(Context context, String path) throws IOException {
        // PdfBox-Android reads its fonts, glyph lists and CMaps from the app's assets.
        PDFBoxResourceLoader.init(context);
        document = PDDocument.load(new File(path));
        renderer = new PDFRenderer(document);
    }

    public synchronized int getPageCount() {
        return document == null ? 0 : document.getNumberOfPages();
    }

    /**
     * The page's size in points as it is shown, so a page rotated by 90 or 270 degrees gives its
     * width and height swapped.
     */
    public synchronized PointF getPageSize(int page) {
        if (document == null || page < 0 || page >= document.getNumberOfPages()) {
            return new PointF(0, 0);
        }
        PDPage pdPage = document.getPage(page);
        PDRectangle box = pdPage.getCropBox();
        if (pdPage.getRotation() % 180 != 0) {
            return new PointF(box.getHeight(), box.getWidth());
        }
        return new PointF(box.getWidth(), box.getHeight());
    }

    /**
     * Draws the page at the largest scale that fits width x height. Returns null once the
     * document has been released.
     */
    public synchronized Bitmap drawPage(int page, int width, int height) throws IOException {
        if (document == null) {
            return null;
        }
        PointF size = getPageSize(page);
        if (size.x <= 0 || size.y <= 0 || width <= 0 || height <= 0) {
            return null;
        }
        float scale = Math.min(width / size.x, height / size.y);
        return renderer.renderImage(page, scale);
    }

    public synchronized void release() {
        if (document != null) {
            try {
                document.close();
            } catch (IOException e) {
            }
            document = null;
            renderer = null;
        }
    }
}
