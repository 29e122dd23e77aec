/*
 * Assigns each view field of an EssAppItemHolder from the item view by resource id, and clears
 * them again later. bind creates an InnerUnbinder, whose constructor does every lookup at once.
 * unbind may then be called at most once.
 */
package com.melsavio.television.essapp.holder;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;

public class EssAppItemHolder$$ViewBinder<T extends EssAppItemHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new InnerUnbinder<>(target, finder, source);
    }

    protected static class InnerUnbinder<T extends EssAppItemHolder> implements Unbinder {
        protected T target;

        protected InnerUnbinder(T target, Finder finder, Object source) {
            this.target = target;

            // Each lookup fails if the id is absent or the view is not of the given class. The
            // quoted field name only describes that failure.
            target.mAppIcon = finder.findRequiredViewAsType(source, R.id.app_icon, "field 'mAppIcon'", ImageView.class);
            target.mAppName = finder.findRequiredViewAsType(source, R.id.app_name, "field 'mAppName'", TextView.class);
            target.mProgressFrameLayout = finder.findRequiredViewAsType(source, R.id.progress_frame_layout, "field 'mProgressFrameLayout'",
                    FrameLayout.class);
            target.mProgressText = finder.findRequiredViewAsType(source, R.id.progress_text, "field 'mProgressText'", TextView.class);
            target.mProgressBar = finder.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
            target.mIconConcontainer = finder.findRequiredViewAsType(source, R.id.icon_container, "field 'mIconConcontainer'", FrameLayout.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // A second unbind finds target already null and throws rather than doing nothing.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.mAppIcon = null;
            target.mAppName = null;
            target.mProgressFrameLayout = null;
            target.mProgressText = null;
            target.mProgressBar = null;
            target.mIconConcontainer = null;

            // Dropping the target reference marks the bindings as cleared for the check above.
            this.target = null;
        }
    }
}
