/*
 * Binds the mode-switch dialog's message text and its hide and retain buttons into the target's
 * fields. It also wires the buttons' clicks to the target's hide and retain methods through
 * debouncing listeners. bind hands off to createBinding, whose unbinder does the lookups in its
 * constructor. Calling unbind once nulls the three fields and detaches both listeners; a second
 * call throws.
 */
package com.melsavio.phone.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;

public class DialogSwitchMode$$ViewBinder<T extends DialogSwitchMode> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        return createBinding(finder, target, source);
    }

    public Unbinder createBinding(Finder finder, final T target, Object source) {
        return new DialogSwitchMode$$ViewBinder.SwitchModeUnbinder(target, finder, source);
    }

    /**
     * Keeps the target and both button views so unbind can detach the listeners set in the
     * constructor.
     */
    protected static class SwitchModeUnbinder<T extends DialogSwitchMode> implements Unbinder {
        protected T target;
        private View hideView;
        private View retainView;

        protected SwitchModeUnbinder(final T target, Finder finder, Object source) {
            this.target = target;

            target.mDialogConfirmMsg = finder.findRequiredViewAsType(source, R.id.dialog_confirm_msg, "field 'mDialogConfirmMsg'",TextView.class);

            // The single view variable is reused for both buttons; each view is saved in its own
            // field first, so unbind can still reach it.
            View view = finder.findRequiredView(source, R.id.hide, "field 'mHide' and method 'hide'");
            target.mHide = (Button) finder.castView(view, R.id.hide, "field 'mHide'");
            hideView = view;
            view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.hide();
                }
            });

            view = finder.findRequiredView(source, R.id.retain, "field 'mRetain' and method 'retain'");
            target.mRetain = (Button) finder.castView(view, R.id.retain, "field 'mRetain'");
            retainView = view;
            view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.retain();
                }
            });
        }

        @Override
        public void unbind() {
            // A second unbind finds the target already null and throws IllegalStateException.
            T target = this.target;
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }

            target.mDialogConfirmMsg = null;
            target.mHide = null;
            target.mRetain = null;
            // Listeners are cleared before the views are released, so later clicks no longer reach
            // a target whose fields are null.
            hideView.setOnClickListener(null);
            hideView = null;
            retainView.setOnClickListener(null);
            retainView = null;
            this.target = null;
        }

    }
}
