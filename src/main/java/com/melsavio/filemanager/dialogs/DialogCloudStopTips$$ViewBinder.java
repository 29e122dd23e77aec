/*
 * Binds DialogCloudStopTips to its inflated views. bind hands off to createUnbinder, whose
 * unbinder finds the message text, the checkbox and the positive button in the source and stores
 * them in the target's fields. It also routes positive-button clicks to the target's confirm
 * method. The unbinder keeps the target and the button so that unbind can later null the fields
 * and detach the listener.
 */
package com.melsavio.filemanager.dialogs;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;

public class DialogCloudStopTips$$ViewBinder<T extends DialogCloudStopTips> implements ViewBinder<T> {

  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, T target,
                                 Object source) {
    return new CloudStopTipsUnbinder<>(target, finder, source);
  }

  protected static class CloudStopTipsUnbinder<T extends DialogCloudStopTips> implements
      Unbinder {

    protected T target;

    private View positiveView;

    protected CloudStopTipsUnbinder(final T tips, Finder finder,
                                    Object source) {
      this.target = tips;

      tips.mDialogConfirmMsg = finder.findRequiredViewAsType(source, R.id.dialog_confirm_msg,
          "field 'mDialogConfirmMsg'", TextView.class);
      tips.mNoTips = finder.findRequiredViewAsType(source, R.id.no_tips, "field 'mNoTips'",
          CheckBox.class);
      View view;

      // findRequiredView fails when the view is absent; the description string names the field and
      // method for that failure message.
      view = finder.findRequiredView(source, R.id.positive, "field 'mPositive' and method 'confirm'");
      tips.mPositive = finder.castView(view, R.id.positive, "field 'mPositive'");
      positiveView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          tips.confirm();
        }
      });

    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind finds target already null and throws, so each unbinder can be cleared only
      // once.
      if (target == null) {
        throw new IllegalStateException("Bindings already cleared.");
      }

      target.mDialogConfirmMsg = null;
      target.mNoTips = null;
      target.mPositive = null;

      positiveView.setOnClickListener(null);
      positiveView = null;
      this.target = null;
    }
  }
}
