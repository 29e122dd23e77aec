/*
 * Connects EssBannerItemView's annotated fields to views found in an inflated hierarchy, and
 * clears them again. bind casts the target and hands off to createUnbinder. Its BannerItemUnbinder
 * looks up each view by id in the source and assigns it to the matching package-private field. The
 * returned Unbinder is the handle for undoing those assignments.
 */
package com.melsavio.television.views;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;

public class EssBannerItemView$$ViewBinder<T extends EssBannerItemView> implements ViewBinder {
    @Override
    public Unbinder bind(Finder finder, Object target, Object source) {
        // The unchecked cast erases to EssBannerItemView, so any other target fails here with a
        // ClassCastException.
        return createUnbinder(finder, (T) target, source);
    }

    /**
     * Split out from bind so that a subclass binder can return its own Unbinder.
     */
    public Unbinder createUnbinder(Finder finder, T target, Object source) {
        return new BannerItemUnbinder<>(target, finder, source);
    }

    protected static class BannerItemUnbinder<T extends EssBannerItemView> implements Unbinder {
        protected T target;

        protected BannerItemUnbinder(T target, Finder finder, Object source) {
            // The target is kept so that unbind can null the same fields later.
            this.target = target;

            // Each lookup requires the id to exist in source with the given view type. The quoted
            // field name is what the resulting error reports when it does not.
            target.mBannerImg = finder.findRequiredViewAsType(source, R.id.banner_img, "field 'mBannerImg'", ImageView.class);
            target.mProgressFrameLayout = finder.findRequiredViewAsType(source, R.id.progress_frame_layout, "field 'mProgressFrameLayout'", FrameLayout.class);
            target.mProgressBar = finder.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
            target.mProgressText = finder.findRequiredViewAsType(source, R.id.progress_text, "field 'mProgressText'", TextView.class);
            target.mBannerFrame = finder.findRequiredViewAsType(source, R.id.banner_frame, "field 'mBannerFrame'", FrameLayout.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // Bindings can be cleared only once: the first call sets target to null, so a second
            // call throws.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.mBannerImg = null;
            target.mProgressFrameLayout = null;
            target.mProgressBar = null;
            target.mProgressText = null;
            target.mBannerFrame = null;

            this.target = null;
        }
    }
}
