/*
 * Binds EssAppFragment's view fields to views in an inflated root and routes clicks on the back
 * button to the fragment's onClick. bind returns an InnerUnbinder that does all lookups when
 * constructed and later reverses them. Every lookup is required, so a layout missing any of these
 * ids fails binding with the description string naming the field. Unbind may run once; a second
 * call throws.
 */
package com.melsavio.television.essapp;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.phone.views.SlowScrollView;

public class EssAppFragment$$ViewBinder<T extends EssAppFragment> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new EssAppFragment$$ViewBinder.InnerUnbinder(target, finder, source);
    }

    /**
     * Keeps the target and the back-button view until unbind, so the click listener can be
     * detached from the same view it was set on.
     */
    protected static class InnerUnbinder<T extends EssAppFragment> implements Unbinder {
        protected T target;
        private View essAppBackView;

        protected InnerUnbinder(final T target, Finder finder, Object source) {
            this.target = target;

            target.mEssAppList = finder.findRequiredViewAsType(source, R.id.ess_applist, "field 'mEssAppList'", RecyclerView.class);
            View view = finder.findRequiredView(source, R.id.ess_app_back, "field 'mEssAppBack' and method 'onClick'");
            target.mEssAppBack = (ImageButton) finder.castView(view, R.id.ess_app_back, "field 'mEssAppBack'");
            essAppBackView = view;
            // DebouncingOnClickListener ignores further clicks until the current one has been
            // handled, so a fast double press does not call target.onClick twice.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClick();
                }
            });
            target.mEssAppTitle = finder.findRequiredViewAsType(source, R.id.ess_app_title, "field 'mEssAppTitle'", TextView.class);
            target.mEssBannerlist = finder.findRequiredViewAsType(source, R.id.ess_bannerlist, "field 'mEssBannerlist'", RecyclerView.class);
            // content_container must be the project's SlowScrollView class; findRequiredViewAsType
            // fails binding if the layout uses a different view type.
            target.mContentContainer = finder.findRequiredViewAsType(source, R.id.content_container, "field 'mContentContainer'", SlowScrollView.class);
            target.mEssAppLoading = finder.findRequiredViewAsType(source, R.id.ess_app_loading, "field 'mEssAppLoading'", ImageView.class);
            target.mNetworkErrorHint = finder.findRequiredViewAsType(source, R.id.network_error_hint, "field 'mNetworkErrorHint'", TextView.class);
            target.mNoDataHint = finder.findRequiredViewAsType(source, R.id.no_data_hint, "field 'mNoDataHint'", TextView.class);
            target.mStateContainer = finder.findRequiredViewAsType(source, R.id.state_container, "field 'mStateContainer'", RelativeLayout.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // A null target means unbind already ran; the first call clears every field and the
            // listener, leaving nothing to undo.
            if(target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            } else {
                target.mEssAppList = null;
                target.mEssAppBack = null;
                target.mEssAppTitle = null;
                target.mEssBannerlist = null;
                target.mContentContainer = null;
                target.mEssAppLoading = null;
                target.mNetworkErrorHint = null;
                target.mNoDataHint = null;
                target.mStateContainer = null;
                this.essAppBackView.setOnClickListener(null);
                this.essAppBackView = null;
                this.target = null;
            }
        }
    }
}
