package com.melsavio.filemanager.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Page container of the phone and TV UIs (one page per root: home, cloud, network...).
 */
public class PViewPaper extends ViewPager {

    public PViewPaper(Context context) {
        super(context);
    }

    public PViewPaper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentPage(int item, boolean smoothScroll) {
        setCurrentItem(item, smoothScroll);
    }
}
