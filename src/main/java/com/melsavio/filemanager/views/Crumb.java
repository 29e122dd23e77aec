/*
 * Breadcrumb bar. setPath rebuilds one clickable TextView per CrumbItem inside a horizontal scroll
 * box and then scrolls to the end. A tap on a crumb calls PathNavigator.openPath with that crumb's
 * path and, for crumbs after the first, the run of items from index 1 up to it. The scroll view's
 * edge callbacks show or hide the left and right gradient views, so the user can see there is more
 * path off screen.
 */
package com.melsavio.filemanager.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.filemanager.adapters.NavigationAdapter2;
import com.melsavio.filemanager.callback.PathNavigator;
import com.melsavio.filemanager.util.ContextHelper;
import com.melsavio.filemanager.util.ErrorHandler;
import com.melsavio.filemanager.util.EventStatistics;
import com.melsavio.filemanager.lenovo.R;

import java.lang.reflect.Method;
import java.util.List;

public class Crumb extends LinearLayout implements PHorizontalScrollView.ScrollToEdgeListener {
    /**
     * Runs the delayed scroll in scrollToEnd on the thread that built the view.
     */
    public Handler handler = new Handler();
    private PathNavigator listener;
    private Context context;
    private LinearLayout boxLayout;
    private PHorizontalScrollView scrollView;
    private View leftGradient, rightGradient;

    public Crumb(Context context) {
        this(context, null);
    }

    public Crumb(Context context, AttributeSet attrs) {
        super(context, attrs);
        ContextHelper.init(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.crumb, this, true);

        boxLayout = (LinearLayout) findViewById(R.id.qpath_box_layout);
        scrollView = (PHorizontalScrollView) findViewById(R.id.qpath_hscroll_view);
        try {
            // Disable the over-scroll effect (OVER_SCROLL_NEVER)
            Method method = HorizontalScrollView.class.getMethod("setOverScrollMode", Integer.TYPE);
            method.setAccessible(true);
            method.invoke(scrollView, 2);
        } catch (Exception e) {
            // A failure is only logged, and the bar keeps the scroll view's default over-scroll
            // behaviour.
            ErrorHandler.logException(e);
        }
        scrollView.setOnScrollToEdgeListener(this);
        leftGradient = findViewById(R.id.gradient_left);
        rightGradient = findViewById(R.id.gradient_right);
    }

    public void setPath(List<CrumbItem> pathList) {
        // A null list leaves the current crumbs untouched; an empty list clears them.
        if (pathList != null) {
            boxLayout.removeAllViews();

            for (int i = 0; i < pathList.size(); i++) {
                addCrumbItem(pathList, i);
            }

            scrollToEnd();
        }
    }

    @SuppressLint("InflateParams")
    private void addCrumbItem(final List<CrumbItem> pathList, final int index) {
        String text = pathList.get(index).text;
        final String path = pathList.get(index).path;
        // Crumbs with empty text get no view. Child positions in boxLayout can then differ from
        // list indexes, but each click uses the list index it captured.
        if (!TextUtils.isEmpty(text)) {
            // Drops everything up to and including the first '@', so "user@host" shows as "host".
            // The pos > 0 test keeps a leading '@', so "@x" stays "@x".
            int pos = text.indexOf("@");
            if (pos > 0) {
                text = text.substring(pos + 1);
            }

            View item = LayoutInflater.from(context).inflate(R.layout.crumb_item, null);
            TextView textView = (TextView) item.findViewById(R.id.crumb_item_text);
            textView.setText(text);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        EventStatistics.recordClickEvent("ClassicalClickAddressBar");
                        // The list is captured by reference, so the index is checked against its
                        // current size. For index 0, openPath gets null. For index 3 it gets
                        // subList(1, 4), items 1 to 3, which leaves out item 0.
                        if (index > 0 && index < pathList.size()) {
                            listener.openPath(path, pathList.subList(1, index + 1));
                        } else
                            listener.openPath(path, null);
                    }
                }
            });
            boxLayout.addView(item);
        }
    }

    /**
     * The scroll is posted with a 30 ms delay rather than run at once, giving layout a pass so
     * that getRight covers the new crumbs.
     */
    private void scrollToEnd() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(boxLayout.getRight(), 0);
                scrollView.updateEdgeState();
                // Once scrolled to the far end there is nothing to the right, so the right
                // gradient is hidden.
                rightGradient.setVisibility(View.GONE);
            }
        }, 30);
    }

    public void setListener(PathNavigator callback) {
        this.listener = callback;
    }

    @Override
    public void hideLeftGradient() {
        leftGradient.setVisibility(View.GONE);
    }

    @Override
    public void hideRightGradient() {
        rightGradient.setVisibility(View.GONE);
    }

    @Override
    public void showLeftGradient() {
        leftGradient.setVisibility(View.VISIBLE);
    }

    @Override
    public void showRightGradient() {
        rightGradient.setVisibility(View.VISIBLE);
    }

    /**
     * text is what the crumb shows and path is what openPath receives; node is only set by the
     * three-argument constructor.
     */
    public static class CrumbItem {
        public String text;
        public String path ;
        public NavigationAdapter2.NavItem node ;
        public CrumbItem(String text,String path)
        {
            this.text = text ;
            this.path = path ;
        }

        public CrumbItem(String text,String path, NavigationAdapter2.NavItem node )
        {
            this(text,path) ;
            this.node = node ;
        }


    }

}
