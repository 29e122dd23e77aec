/*
 * Binds the new-folder or rename dialog's name field and its two buttons from a source view into
 * the target's fields. It also wires cancel and createOrRename to those buttons through debouncing
 * click listeners. bind hands off to createBinding, and the returned unbinder does all the lookups
 * and wiring in its constructor. Calling unbind once nulls the target's fields and detaches both
 * listeners; a second call throws.
 */
package com.melsavio.phone.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;

public class DialogNewFolderorRename$$ViewBinder<T extends DialogNewFolderorRename> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        return createBinding(finder, target, source);
    }

    public Unbinder createBinding(Finder finder, final T target, Object source) {
        return new DialogNewFolderorRename$$ViewBinder.RenameUnbinder(target, finder, source);
    }

    /**
     * Keeps the target and both clicked views so unbind can remove the listeners it set; a null
     * target marks the bindings as already cleared.
     */
    protected static class RenameUnbinder<T extends DialogNewFolderorRename> implements Unbinder {
        protected T target;
        private View cancelView;
        private View positiveView;

        protected RenameUnbinder(final T target, Finder finder, Object source) {
            this.target = target;

            target.mFolderName = finder.findRequiredViewAsType(source, R.id.folder_name, "field 'mFolderName'",EditText.class);

            // The description string names both the field and the method; the library puts it in
            // the error it raises when the required view is absent.
            View view = finder.findRequiredView(source, R.id.cancel, "field 'mCancel' and method 'cancel'");
            target.mCancel = (Button) finder.castView(view, R.id.cancel, "field 'mCancel'");
            cancelView = view;
            view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.cancel();
                }
            });

            view = finder.findRequiredView(source, R.id.positive, "field 'mPositive' and method 'createOrRename'");
            target.mPositive = (Button) finder.castView(view, R.id.positive, "field 'mPositive'");
            positiveView = view;
            view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.createOrRename();
                }
            });
        }

        @Override
        public void unbind() {
            // Reads the field into a local before checking it, so a repeated unbind fails fast
            // with IllegalStateException instead of touching null views.
            T target = this.target;
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }

            target.mFolderName = null;
            target.mCancel = null;
            target.mPositive = null;
            // Listeners are removed before the view references are dropped, so the buttons stop
            // calling into a target whose fields are now null.
            cancelView.setOnClickListener(null);
            cancelView = null;
            positiveView.setOnClickListener(null);
            positiveView = null;
            this.target = null;
        }

    }
}
