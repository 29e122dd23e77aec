/*
 * Wires the view fields of a FragmentPhoneContent to views looked up by resource id in a bound
 * source, and clears them again later. bind passes all the work to ContentUnbinder. Its
 * constructor performs all sixteen lookups in one pass, and its unbind sets the same sixteen
 * fields back to null. The fragment keeps the returned Unbinder and calls unbind when its view is
 * destroyed.
 */
package com.melsavio.phone.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.views.CloudOperationBar;
import com.melsavio.filemanager.views.DragLineImageView;
import com.melsavio.phone.views.PRecyclerView;

/**
 * ButterKnife's ViewBinder for FragmentPhoneContent; the type bound lets subclasses of the
 * fragment reuse the same field wiring.
 */
public class FragmentPhoneContent$$ViewBinder<T extends FragmentPhoneContent> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // The lookups happen inside the unbinder's constructor, so by the time this returns every
        // field on the target is set.
        return new ContentUnbinder<>(target, finder, source);
    }

    /**
     * Holds the target only so unbind can reach the same fields; after unbind the reference is
     * dropped.
     */
    protected static class ContentUnbinder<T extends FragmentPhoneContent> implements Unbinder {
        /**
         * Null after unbind, which is how a second unbind is detected.
         */
        protected T target;

        /**
         * Each required lookup fails with the quoted field description if the layout has no view
         * with that id, so a missing view shows up when the view is bound, not at first use.
         */
        protected ContentUnbinder(T target, Finder finder, Object source) {
            this.target = target;

            target.nameText = finder.findRequiredViewAsType(source, R.id.name_text, "field 'nameText'", TextView.class);
            target.name = finder.findRequiredViewAsType(source, R.id.name, "field 'name'", LinearLayout.class);
            target.sepNameDate = finder.findRequiredViewAsType(source, R.id.sep_name_date, "field 'sepNameDate'", DragLineImageView.class);
            target.dateText = finder.findRequiredViewAsType(source, R.id.date_text, "field 'dateText'", TextView.class);
            target.date = finder.findRequiredViewAsType(source, R.id.date, "field 'date'", LinearLayout.class);
            target.sepDateSize = finder.findRequiredViewAsType(source, R.id.sep_date_size, "field 'sepDateSize'", DragLineImageView.class);
            target.sizeText = finder.findRequiredViewAsType(source, R.id.size_text, "field 'sizeText'", TextView.class);
            target.size = finder.findRequiredViewAsType(source, R.id.size, "field 'size'", LinearLayout.class);
            target.sepSizeType = finder.findRequiredViewAsType(source, R.id.sep_size_type, "field 'sepSizeType'", DragLineImageView.class);
            target.typeText = finder.findRequiredViewAsType(source, R.id.type_text, "field 'typeText'", TextView.class);
            target.type = finder.findRequiredViewAsType(source, R.id.type, "field 'type'", LinearLayout.class);
            target.mNodeListTitle = finder.findRequiredViewAsType(source, R.id.node_list_title, "field 'mNodeListTitle'", LinearLayout.class);
            // Plain View field, so it is looked up without a type cast.
            target.line = finder.findRequiredView(source, R.id.line, "field 'line'");
            target.mSwipeRefreshLayout = finder.findRequiredViewAsType(source, R.id.refresh_container, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
            target.mContentRecycler = finder.findRequiredViewAsType(source, R.id.content_recycler, "field 'mContentRecycler'", PRecyclerView.class);
            target.mCloudOperationBar = finder.findRequiredViewAsType(source, R.id.cloud_operation_bar, "field 'mCloudOperationBar'", CloudOperationBar.class);
        }

        /**
         * Nulls the fields in the same order they were bound so the fragment holds no references
         * to a destroyed view hierarchy.
         */
        @Override
        public void unbind() {
            T target = this.target;
            // Calling unbind twice is treated as an error rather than ignored.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.nameText = null;
            target.name = null;
            target.sepNameDate = null;
            target.dateText = null;
            target.date = null;
            target.sepDateSize = null;
            target.sizeText = null;
            target.size = null;
            target.sepSizeType = null;
            target.typeText = null;
            target.type = null;
            target.mNodeListTitle = null;
            target.line = null;
            target.mSwipeRefreshLayout = null;
            target.mContentRecycler = null;
            target.mCloudOperationBar = null;

            // Clearing the target makes any later unbind throw the exception above.
            this.target = null;
        }
    }
}
