/*
 * Builds the PDF preview's view on first use: a PhxPdfView with an overlaid page indicator, a
 * listener that turns its render start and finish into the base class's load notifications, and
 * the PDFCore the caller has already opened.
 */
package com.melsavio.filepreview.pdfviewer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsavio.filepreview.FilePreview;
import com.melsavio.filepreview.ImageZoomable;
import com.melsavio.filepreview.R;
import com.melsavio.filepreview.pdfcore.PDFCore;

/**
 * Shows a PDF in a PhxPdfView: pages turn vertically, with an "n/N" page indicator.
 */
public class PdfPreviewer extends FilePreview {

    private final PDFCore pdfCore;

    public PdfPreviewer(Context context, String path, PDFCore pdfCore) {
        super(context, path);
        this.pdfCore = pdfCore;
    }

    @Override
    protected ImageZoomable createView(Context context) {
        PhxPdfView view = new PhxPdfView(context, null);

        // PhxPdfView looks the indicator up among its children by id.
        TextView indicator = new TextView(context);
        indicator.setId(R.id.page_indicator);
        indicator.setTextColor(Color.WHITE);
        // Semi-transparent black behind white text keeps the indicator readable over any page.
        indicator.setBackgroundColor(0x99000000);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        indicator.setPadding(padding, padding / 2, padding, padding / 2);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // With 8dp padding the indicator sits 16dp above the bottom edge, padded 4dp vertically
        // and 8dp horizontally.
        params.bottomMargin = padding * 2;
        view.addView(indicator, params);

        // Render state maps onto FilePreview's hooks, which log the path at start and finish.
        view.setRenderStateListener(new PhxPdfView.RenderStateListener() {
            @Override
            public void onRenderStart() {
                notifyLoadStart();
            }

            @Override
            public void onRenderFinish() {
                notifyLoadFinish();
            }
        });
        view.setPdfCore(pdfCore);
        return view;
    }
}
