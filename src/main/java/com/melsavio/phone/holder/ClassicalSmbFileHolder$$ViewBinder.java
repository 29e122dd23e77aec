/*
 * Wires the six views of a classical SMB row into a ClassicalSmbFileHolder and later releases
 * them. bind hands off to createUnbinder, whose unbinder looks up every view by resource id as it
 * is built and keeps the holder until unbind. unbind clears each field and its own reference, so
 * it may run only once per bind. The holder's fields are assigned directly, so they must be
 * reachable from this package.
 */
package com.melsavio.phone.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;

public class ClassicalSmbFileHolder$$ViewBinder<T extends ClassicalSmbFileHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return createUnbinder(finder, target, source);
    }

    /**
     * Public and overridable, so a binder subclass can return a different unbinder while bind
     * stays unchanged.
     */
    public Unbinder createUnbinder(Finder finder, T target, Object source) {
        return new ClassicalSmbFileHolderUnbinder<>(target, finder, source);
    }

    protected static class ClassicalSmbFileHolderUnbinder<T extends ClassicalSmbFileHolder> implements Unbinder {
        protected T target;

        protected ClassicalSmbFileHolderUnbinder(T target, Finder finder, Object source) {
            this.target = target;
            // Each lookup throws when the source has no view with the id or the view is not of the
            // given type, and the quoted field name goes into that error message. A failure
            // part-way leaves the fields looked up before it already set.
            target.mIcon = finder.findRequiredViewAsType(source, R.id.icon, "field 'mIcon'", ImageView.class);
            target.mClassicalSmbName = finder.findRequiredViewAsType(source, R.id.classical_smb_name, "field 'mClassicalSmbName'", TextView.class);
            target.mFileNameContainer = finder.findRequiredViewAsType(source, R.id.file_name_container, "field 'mFileNameContainer'", LinearLayout.class);
            target.mClassicalSmbLocation = finder.findRequiredViewAsType(source, R.id.classical_smb_location, "field 'mClassicalSmbLocation'", TextView.class);
            target.mFileItemLayout = finder.findRequiredViewAsType(source, R.id.file_item_layout, "field 'mFileItemLayout'", LinearLayout.class);
            target.mFileItemRoot = finder.findRequiredViewAsType(source, R.id.file_item_root, "field 'mFileItemRoot'", LinearLayout.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            target.mIcon = null;
            target.mClassicalSmbName = null;
            target.mFileNameContainer = null;
            target.mClassicalSmbLocation = null;
            target.mFileItemLayout = null;
            target.mFileItemRoot = null;
            // Clearing the reference is what makes a second call reach the guard above and throw
            // instead of nulling the fields again.
            this.target = null;
        }
    }
}
