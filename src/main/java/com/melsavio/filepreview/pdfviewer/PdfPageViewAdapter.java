/*
 * Supplies one ImageView per PDF page to a ViewPager and fills each one asynchronously through a
 * PdfPageLoader. A view's plain tag holds its page index and its page_indicator tag holds a
 * loading flag; load callbacks compare against the index so a destroyed or reused view never
 * receives another page's bitmap.
 */
package com.melsavio.filepreview.pdfviewer;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melsavio.filepreview.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("deprecation")
public class PdfPageViewAdapter extends PagerAdapter {

    /**
     * Holds exactly the views attached to the pager, added in instantiateItem and removed in
     * destroyItem, so setPageSize can reload them.
     */
    private List<ImageView> imageViews = Collections.synchronizedList(new ArrayList<ImageView>());
    private PdfPageLoader loader;
    private int pageWidth;
    private int pageHeight;
    private PdfPageLoader.PageListener pageListener;

    public PdfPageViewAdapter(PdfPageLoader loader, int pageWidth, int pageHeight) {
        this.loader = loader;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
    }

    public void setPageListener(PdfPageLoader.PageListener listener) {
        this.pageListener = listener;
    }

    @Override
    public int getCount() {
        return loader.getPageCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // The -1 tag below makes any load still in flight for this view fail the page check in
        // onLoadEnd, so its bitmap is dropped.
        View view = (View) object;
        //Clear the page index
        view.setTag(-1);
        ((ViewPager) container).removeView(view);
        imageViews.remove(object);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setTag(position);

        loadPage(imageView, position);

        ((ViewPager) container).addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageViews.add(imageView);
        return imageView;
    }

    private void loadPage(ImageView imageView, int position) {
        PdfPageLoader.PageCallback callback = new PdfPageLoader.PageCallback(position, pageWidth, pageHeight) {

            @Override
            public void onLoadBegin(int page) {
                Log.d("PdfPageViewAdapter", "onLoadBegin, page: " + page);
                // Marks the view as loading; PhxPdfView reads this flag in onPageSelected to
                // report render state.
                imageView.setTag(R.id.page_indicator, true);

                if (pageListener != null) {
                    pageListener.onLoadBegin(page);
                }
            }

            @Override
            public void onLoadEnd(int page, Bitmap bitmap) {
                Log.d("PdfPageViewAdapter", "onLoadEnd, page: " + page);
                Integer curPageIndex = (Integer) imageView.getTag();
                // If the view has since been tagged with another page, for example 4 while page 3
                // finishes, the bitmap is discarded, but the loading flag is still cleared and the
                // listener is still notified.
                if (curPageIndex == page) {
                    imageView.setImageBitmap(bitmap);
                }

                imageView.setTag(R.id.page_indicator, false);

                if (pageListener != null) {
                    pageListener.onLoadEnd(page, bitmap);
                }
            }
        };

        loader.load(callback);
    }

    public void setPageSize(int pageWidth, int pageHeight) {
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;

        for (ImageView imageView : imageViews) {
            // Each view is reloaded at its own tagged index with the new size, and its old bitmap
            // stays visible until the new one arrives.
            loadPage(imageView, (int) imageView.getTag());
        }
    }
}
