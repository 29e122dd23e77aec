/*
 * Fills the two view fields of a FragmentTelevision from its inflated layout and clears them
 * again. bind hands off to createUnbinder, which builds a TelevisionBinding; its constructor looks
 * up each view by ID and type, and its unbind nulls both fields and drops the target.
 */
package com.melsavio.television.fragment;

import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.phone.views.PhoneToolBar;

/**
 * Binds the views with corresponding IDs to their fields
 *
 */

public class FragmentTelevision$$ViewBinder<T extends FragmentTelevision> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return createUnbinder(finder, target, source);
    }

    public Unbinder createUnbinder(Finder finder, T target, Object source) {
        return new TelevisionBinding<>(target, finder, source);
    }

    protected static class TelevisionBinding<T extends FragmentTelevision> implements Unbinder {
        protected T target;

        protected TelevisionBinding(T target, Finder finder, Object source) {
            this.target = target;

            // The quoted field name is passed to the lookup so that a missing or wrongly typed
            // view is reported against that field.
            target.mTelevisionToolbar = finder.findRequiredViewAsType(source, R.id.television_toolbar_container,
                    "field 'mTelevisionToolbar'", PhoneToolBar.class);
            target.mTelevisionStatusBar = finder.findRequiredViewAsType(source, R.id.television_status_bar,
                    "field 'mTelevisionStatusBar'", LinearLayout.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // A second unbind call throws here, since the first one nulled target; each binding
            // can be cleared only once.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.mTelevisionToolbar = null;
            target.mTelevisionStatusBar = null;

            this.target = null;
        }
    }
}
