/*
 * Binds the sort dialog's seven radio options, the radio group, the title and the cancel button
 * into the target's fields. bind hands off to createBinding, whose unbinder does every lookup in
 * its constructor. No click listeners are set here, because the dialog registers its own listeners
 * on the group and cancel button after binding. Calling unbind once nulls all ten fields; a second
 * call throws.
 */
package com.melsavio.phone.dialog;

import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;

public class DialogPhoneContentSort$$ViewBinder<T extends DialogPhoneContentSort> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        return createBinding(finder, target, source);
    }

    public Unbinder createBinding(Finder finder, final T target, Object source) {
        return new DialogPhoneContentSort$$ViewBinder.SortUnbinder(target, finder, source);
    }

    /**
     * Keeps only the target, since this binder sets no listeners and so has no views to detach in
     * unbind.
     */
    protected static class SortUnbinder<T extends DialogPhoneContentSort> implements Unbinder {
        protected T target;

        /**
         * Every lookup is required and typed, so a missing id or a view of the wrong class makes
         * binding fail instead of leaving a null field.
         */
        protected SortUnbinder(final T target, Finder finder, Object source) {
            this.target = target;

            target.mSortNameAZ = finder.findRequiredViewAsType(source, R.id.sort_name_a_z, "field 'mSortNameAZ'",RadioButton.class);

            target.mSortNameZA = finder.findRequiredViewAsType(source, R.id.sort_name_z_a, "field 'mSortNameZA'",RadioButton.class);

            target.mSortTimeNewOld = finder.findRequiredViewAsType(source, R.id.sort_time_new_old, "field 'mSortTimeNewOld'",RadioButton.class);

            target.mSortTimeOldNew = finder.findRequiredViewAsType(source, R.id.sort_time_old_new, "field 'mSortTimeOldNew'",RadioButton.class);

            target.mSortSizeBigSmall = finder.findRequiredViewAsType(source, R.id.sort_size_big_small, "field 'mSortSizeBigSmall'",RadioButton.class);

            target.mSortSizeSmallBig = finder.findRequiredViewAsType(source, R.id.sort_size_small_big, "field 'mSortSizeSmallBig'",RadioButton.class);

            target.mSortType = finder.findRequiredViewAsType(source, R.id.sort_type, "field 'mSortType'",RadioButton.class);

            target.mSortRadioGroup = finder.findRequiredViewAsType(source, R.id.sort_radio_group, "field 'mSortRadioGroup'",RadioGroup.class);

            target.mPhoneSortDialogTitle = finder.findRequiredViewAsType(source, R.id.phone_sort_dialog_title, "field 'mPhoneSortDialogTitle'",TextView.class);

            target.mSortDialogCancel = finder.findRequiredViewAsType(source, R.id.sort_dialog_cancel, "field 'mSortDialogCancel'",Button.class);
        }

        @Override
        public void unbind() {
            // A second unbind finds the target already null and throws IllegalStateException.
            T target = this.target;
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }

            target.mSortNameAZ = null;
            target.mSortNameZA = null;
            target.mSortTimeNewOld = null;
            target.mSortTimeOldNew = null;
            target.mSortSizeBigSmall = null;
            target.mSortSizeSmallBig = null;
            target.mSortType = null;
            target.mSortRadioGroup = null;
            target.mPhoneSortDialogTitle = null;
            target.mSortDialogCancel = null;
            // Clearing the target last marks these bindings as released for any later unbind call.
            this.target = null;
        }
    }

}
