/*
 * Binds the seven view fields of a FragmentPhoneHome to views in a layout and releases them again.
 * bind hands off to createUnbinder, whose HomeUnbinder constructor does every lookup through the
 * Butter Knife Finder against the given source and keeps the target. A later unbind nulls the same
 * seven fields and the stored target, so each bind can be undone once.
 */
package com.melsavio.phone.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.phone.views.PRecyclerView;
import com.melsavio.phone.views.SlowScrollView;

public class FragmentPhoneHome$$ViewBinder<T extends FragmentPhoneHome> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return createUnbinder(finder, target, source);
    }

    /**
     * Public and separate from bind so a subclass can return its own Unbinder; bind always goes
     * through it.
     */
    public Unbinder createUnbinder(Finder finder, T target, Object source) {
        return new HomeUnbinder<T>(target, finder, source);
    }

    protected static class HomeUnbinder<T extends FragmentPhoneHome> implements Unbinder {
        protected T target;

        protected HomeUnbinder(T target, Finder finder, Object source) {
            this.target = target;
            // Each lookup uses the view id and casts to the given class; the quoted text names the
            // field in the message Butter Knife reports when a required view is missing.
            target.mHomePageRecyclerDirs = finder.findRequiredViewAsType(source, R.id.home_page_recycler_dirs,
                    "field 'mHomePageRecyclerDirs'", PRecyclerView.class);
            target.mHomePageRecyclerCategory = finder.findRequiredViewAsType(source, R.id.home_page_recycler_category,
                    "field 'mHomePageRecyclerCategory'", PRecyclerView.class);
            target.mHomePageRecyclerFileShare = finder.findRequiredViewAsType(source, R.id.home_page_recycler_file_share,
                    "field 'mHomePageRecyclerFileShare'", PRecyclerView.class);
            target.mHomePageRecyclerRecentFiles = finder.findRequiredViewAsType(source, R.id.home_page_recycler_recent_files,
                    "field 'mHomePageRecyclerRecentFiles'", PRecyclerView.class);
            target.mPhoneHomeScrollContainer = finder.findRequiredViewAsType(source, R.id.phone_home_scroll_container,
                    "field 'mPhoneHomeScrollContainer'", SlowScrollView.class);
            target.mPhoneHomeRefreshContainer = finder.findRequiredViewAsType(source, R.id.phone_home_refresh_container,
                    "field 'mPhoneHomeRefreshContainer'", SwipeRefreshLayout.class);
            target.mPhoneHomeRecentEmptyView = finder.findRequiredViewAsType(source, R.id.phone_home_recent_empty_view,
                    "field 'mPhoneHomeRecentEmptyView'", RelativeLayout.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // A second unbind on the same instance fails here, because the first one clears the
            // stored target at its end.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.mHomePageRecyclerDirs = null;
            target.mHomePageRecyclerCategory = null;
            target.mHomePageRecyclerFileShare = null;
            target.mHomePageRecyclerRecentFiles = null;
            target.mPhoneHomeScrollContainer = null;
            target.mPhoneHomeRefreshContainer = null;
            target.mPhoneHomeRecentEmptyView = null;

            this.target = null;
        }
    }
}
