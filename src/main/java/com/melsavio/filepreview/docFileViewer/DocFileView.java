package com.melsavio.filepreview.docFileViewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melsavio.filepreview.ImageZoomable;

/**
 * Root of R.layout.doc_view_container: a vertical scroller holding the document's text. It makes
 * its own TextView, so the layout gives it no children.
 */
public class DocFileView extends ScrollView implements ImageZoomable {

    private TextView textView;

    public DocFileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        textView = new TextView(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        addView(textView, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the decoded text (nothing when it is null), from its top.
     */
    public void setContent(String content) {
        textView.setText(content);
        scrollTo(0, 0);
    }
}
