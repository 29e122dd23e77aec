/*
 * Assigns an EssBannerHolder's banner view and its surrounding layout by resource id when bind
 * runs, and clears both fields on unbind.
 */
package com.melsavio.television.essapp.holder;

import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.television.views.EssBannerItemView;

public class EssBannerHolder$$ViewBinder<T extends EssBannerHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new InnerUnbinder<>(target, finder, source);
    }

    protected static class InnerUnbinder<T extends EssBannerHolder> implements Unbinder {
        protected T target;

        protected InnerUnbinder(T target, Finder finder, Object source) {
            this.target = target;

            // Both lookups fail if the id is missing or the view has another class.
            target.mBanner = finder.findRequiredViewAsType(source, R.id.banner, "field 'mBanner'", EssBannerItemView.class);
            target.mBannerLayout = finder.findRequiredViewAsType(source, R.id.banner_layout, "field 'mBannerLayout'", RelativeLayout.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // Calling unbind twice throws, because the first call has already dropped target.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.mBanner = null;
            target.mBannerLayout = null;
            this.target = null;
        }
    }
}
