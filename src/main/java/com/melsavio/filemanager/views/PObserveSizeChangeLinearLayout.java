/*
 * Shows or hides the child views with ids rename and blank whenever this layout is resized while
 * visible, using the width threshold from the dimension size_sep_phone_and_pad. Widths above the
 * threshold show both views, and widths at or below it set both to GONE. The show and hide helpers
 * report whether a visibility really changed. Only the rename view's result decides whether a
 * layout pass is requested, and that request is posted to run after the size change.
 */
package com.melsavio.filemanager.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.melsavio.filemanager.lenovo.R;

public class PObserveSizeChangeLinearLayout extends LinearLayout {

    Context context;

    public PObserveSizeChangeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (this.getVisibility() == View.VISIBLE) {
            View renameView = findViewById(R.id.rename);
            View blankView = findViewById(R.id.blank);
            boolean needLayout = false;
            if (renameView != null && blankView != null) {
                // The comparison is strict, so a width exactly equal to the threshold counts as
                // the narrow case and hides both views.
                if (w > context.getResources().getDimensionPixelSize(R.dimen.size_sep_phone_and_pad)) {
                    showView(blankView);
                    needLayout = showView(renameView);
                } else {
                    hideView(blankView);
                    needLayout = hideView(renameView);
                }
            }
            if (needLayout) {
                // requestLayout is posted instead of called directly, so it runs after this
                // size-change callback returns rather than during the current layout pass.
                post(new Runnable() {
                    @Override
                    public void run() {
                        PObserveSizeChangeLinearLayout.this.requestLayout();
                    }
                });
            }
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Returns true only when the view was not VISIBLE before, so a repeated resize on the same
     * side of the threshold requests no further layout.
     */
    private boolean showView(View view) {
        boolean needLayout = false;
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
            needLayout = true;
        }
        return needLayout;
    }

    private boolean hideView(View view) {
        boolean needLayout = false;
        // Any state other than GONE counts, so an INVISIBLE view is also set to GONE and reported
        // as a change.
        if (view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
            needLayout = true;
        }
        return needLayout;
    }
}
