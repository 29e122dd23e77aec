/*
 * Binds and releases the single label TextView of a CloudLabelHolder. The unbinder finds the view
 * by id when it is created and keeps the holder. On unbind it clears the field and its own
 * reference, so a second unbind throws.
 */
package com.melsavio.phone.holder;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;

public class CloudLabelHolder$$ViewBinder<T extends CloudLabelHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return createUnbinder(finder, target, source);
    }

    public Unbinder createUnbinder(Finder finder, T target, Object source) {
        // Public so a binder subclass can supply another unbinder without changing bind.
        return new CloudLabelHolderUnbinder<>(target, finder, source);
    }

    protected static class CloudLabelHolderUnbinder<T extends CloudLabelHolder> implements Unbinder {
        protected T target;

        protected CloudLabelHolderUnbinder(T target, Finder finder, Object source) {
            this.target = target;
            // Throws if the source has no TextView with this id, with the field name in the
            // message.
            target.labelText = finder.findRequiredViewAsType(source, R.id.label_text, "field 'labelText'", TextView.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            target.labelText = null;
            this.target = null;
        }
    }
}
