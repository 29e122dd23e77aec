/*
 * Fills the favourites RecyclerView field of a FragmentTelevisionHome from its inflated layout and
 * clears it again. bind hands off to createUnbinder, which builds a HomeBinding; its constructor
 * finds the view by ID and type, and unbind nulls the field and the target reference.
 */
package com.melsavio.television.fragment;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;

/**
 * Binds the views with corresponding IDs to their fields
 *
 */

public class FragmentTelevisionHome$$ViewBinder<T extends FragmentTelevisionHome> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return createUnbinder(finder, target, source);
    }

    public Unbinder createUnbinder(Finder finder, T target, Object source) {
        return new HomeBinding<>(target, finder, source);
    }

    protected static class HomeBinding<T extends FragmentTelevisionHome>
            implements Unbinder {
        protected T target;

        protected HomeBinding(T target, Finder finder, Object source) {
            this.target = target;
            target.mTvHomeFavoritesRecycler = finder.findRequiredViewAsType(source, R.id.tv_home_favorites_recycler,
                    "field 'mTvHomeFavoritesRecycler'", RecyclerView.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // Calling unbind twice throws, since the first call nulled target.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.mTvHomeFavoritesRecycler = null;
            this.target = null;
        }
    }
}
