/*
 * Pages through a PDF using a RotatedViewPager and PdfPageViewAdapter. Both are built on the first
 * layout that has a real size, with pages scaled to fit the first page's size. setPdfCore must
 * therefore run before that layout, because the layout reads its page size and builds the loader
 * from it. Later size changes go through the handler with a delay and rescale every attached page.
 * Load events for the current page are relayed to a RenderStateListener, a page counter fades in
 * on page changes and hides itself after a delay, mouse-wheel scrolling turns pages, and the core
 * is released on detach.
 */
package com.melsavio.filepreview.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.filepreview.ImageZoomable;
import com.melsavio.filepreview.R;
import com.melsavio.filepreview.utils.PageScaler;
import com.melsavio.filepreview.pdfcore.PDFCore;

public class PhxPdfView extends FrameLayout implements ViewPager.OnPageChangeListener, View.OnGenericMotionListener, ImageZoomable,
        PdfPageLoader.PageListener {

    private RenderStateListener renderStateListener;

    private PDFCore pdfCore;
    private ViewPager pager = null;
    private PdfPageViewAdapter adapter = null;
    private int pageWidth;
    private int pageHeight;
    /**
     * Time in ms of the last wheel-driven page turn; scroll events within 300 ms of it are
     * ignored.
     */
    private long lastGestureTime = 0;
    private int pageCount;

    private TextView pageIndicator;

    /**
     * Message 1 carries a new view width and height in arg1 and arg2, and message 2 hides the page
     * counter. Each kind is removed before being sent again, so at most one of each is pending.
     */
    private Handler handler = new Handler() {

        private static final int MSG_UPDATE_PAGE_SIZE = 1;
        private static final int MSG_HIDE_PAGE_INDICATOR = 2;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_PAGE_SIZE:
                    // The size is always derived from the first page's dimensions, fitted into the
                    // new view size, and then applied to all attached pages.
                    Point size = PageScaler.scaleToFit(pageWidth, pageHeight, msg.arg1, msg.arg2);
                    adapter.setPageSize(size.x, size.y);
                    break;
                case MSG_HIDE_PAGE_INDICATOR:
                    showPageIndicator(false);
                default:
                    break;
            }
        }
    };

    public PhxPdfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnGenericMotionListener(this);
    }

    public void setRenderStateListener(RenderStateListener listener) {
        this.renderStateListener = listener;
    }

    /**
     * Only page 0 is measured, so every page is laid out at the size scaled from the first page;
     * the float size is truncated to ints.
     */
    public void setPdfCore(PDFCore pdfCore) {
        this.pdfCore = pdfCore;
        PointF first = pdfCore.getPageSize(0);
        pageWidth = (int) first.x;
        pageHeight = (int) first.y;
        pageCount = pdfCore.getPageCount();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Only size changes matter: the first positive size builds the pager, and later ones
        // schedule a rescale.
        if (changed) {
            int viewWidth = right - left;
            int viewHeight = bottom - top;

            // A collapsed view is skipped here; the pager is then built on a later layout pass
            // that has a real size.
            if (viewWidth <= 0 || viewHeight <= 0) {
                return;
            }

            if (pager == null) {
                Point size = PageScaler.scaleToFit(pageWidth, pageHeight, viewWidth, viewHeight);
                adapter = new PdfPageViewAdapter(new PdfPageLoader(getContext(), pdfCore), size.x, size.y);
                adapter.setPageListener(this);

                pager = new RotatedViewPager(getContext());
                pager.setOnPageChangeListener(this);
                pager.setAdapter(adapter);
                // Index 0 adds the pager beneath the children already present, so the page counter
                // found in showPageIndicator is drawn above the pages.
                addView(pager, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));

                showPageIndicator(true);

            } else {
                // Dropping any pending resize first means a burst of layouts applies only the last
                // size, 800 ms after the final change.
                handler.removeMessages(1);
                Message msg = Message.obtain(handler, 1, viewWidth, viewHeight);
                handler.sendMessageDelayed(msg, 800);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        //do nothing
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
        //do nothing
    }

    @Override
    public void onPageSelected(int i) {
        // Found by its index tag, which the adapter keeps equal to the page position while the
        // view is attached.
        ImageView page = (ImageView) pager.findViewWithTag(i);
        if (renderStateListener != null) {
            // The flag is read here because onLoadBegin or onLoadEnd for this page may have fired
            // before it became current, when those events were ignored.
            boolean isLoading = (boolean) page.getTag(R.id.page_indicator);
            if (isLoading) {
                renderStateListener.onRenderStart();
            } else {
                renderStateListener.onRenderFinish();
            }
        }

        showPageIndicator(true);
    }

    @Override
    public void onLoadBegin(int page) {
        // Loads of neighbouring pages that the pager prepares off screen are ignored, so the
        // listener tracks only the visible page.
        if (page == pager.getCurrentItem()) {
            if (renderStateListener != null) {
                renderStateListener.onRenderStart();
            }
        }
    }

    @Override
    public void onLoadEnd(int page, Bitmap bitmap) {
        if (page == pager.getCurrentItem()) {
            if (renderStateListener != null) {
                renderStateListener.onRenderFinish();
            }
        }
    }

    private void showPageIndicator(boolean show) {
        if (pageIndicator == null) {
            pageIndicator = (TextView) findViewById(R.id.page_indicator);
        }

        // Cancelling the pending hide keeps the counter visible for a full delay after the most
        // recent page change.
        handler.removeMessages(2);
        pageIndicator.clearAnimation();

        AlphaAnimation animation = null;


        if (show) {
            // Shown 1-based: current item 0 in a 12-page document reads 1/12.
            pageIndicator.setText((pager.getCurrentItem() + 1) + "/" + pageCount);
            //Hide page indicator automatically in 1.5s
            handler.sendEmptyMessageDelayed(2, 1500);
            float currentAlpha = pageIndicator.getAlpha();
            // A fade-in is only built when getAlpha reports less than full opacity; otherwise only
            // the text and the hide timer are refreshed.
            if (currentAlpha < 1) {
                animation = new AlphaAnimation(currentAlpha, 1);
            }
        } else {
            animation = new AlphaAnimation(1, 0);
        }

        if (animation != null) {
            // Fill-after keeps the end alpha once the animation finishes, so a hidden counter
            // stays transparent.
            animation.setFillAfter(true);
            animation.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            pageIndicator.startAnimation(animation);
        }
    }


    public void showNextPage() {
        if (pager == null || adapter == null) {
            return;
        }

        int currentPage = pager.getCurrentItem();

        // adapter.getCount() is the page count, so the last index is getCount() - 1.
        if (currentPage < adapter.getCount() - 1) {
            pager.setCurrentItem(currentPage + 1, true);
        }
    }

    public void showPreviousPage() {
        if (pager == null || adapter == null) {
            return;
        }

        int currentPage = pager.getCurrentItem();

        if (currentPage > 0) {
            pager.setCurrentItem(currentPage - 1, true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        pdfCore.release();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onGenericMotion(View view, MotionEvent event) {
        // Only pointer-class sources such as a mouse are handled; returning false leaves every
        // event for other handlers as well.
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_SCROLL:
                    Long currentTime = System.currentTimeMillis();
                    // Several scroll events from one wheel movement turn at most one page per 300
                    // ms.
                    if (currentTime - lastGestureTime > 300) {
                        // A positive vertical scroll value turns back a page; zero or negative
                        // turns forward.
                        if (event.getAxisValue(MotionEvent.AXIS_VSCROLL) > 0.0f) {
                            showPreviousPage();
                        } else {
                            showNextPage();
                        }
                        lastGestureTime = currentTime;
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }


    /**
     * Notified when rendering of the currently shown page starts or finishes, whether triggered by
     * a load event or by a page selection.
     */
    public interface RenderStateListener {
        void onRenderStart();

        void onRenderFinish();
    }

}
