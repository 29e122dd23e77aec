/*
 * Binds DialogPromptReadOnly to its views. bind delegates to createUnbinder, whose unbinder finds
 * the message text, the checkbox and the positive and cancel buttons and stores them in the
 * target's fields. No click listeners are attached here, because DialogPromptReadOnly sets its
 * own. unbind nulls the four fields and releases the target.
 */
package com.melsavio.filemanager.dialogs;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;

public class DialogPromptReadOnly$$ViewBinder<T extends DialogPromptReadOnly> implements ViewBinder<T> {

  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, T target,
                                 Object source) {
    return new PromptReadOnlyUnbinder<>(target, finder, source);
  }

  protected static class PromptReadOnlyUnbinder<T extends DialogPromptReadOnly> implements
      Unbinder {

    protected T target;

    protected PromptReadOnlyUnbinder(T target, Finder finder,
                                     Object source) {
      this.target = target;

      // Each lookup is required and typed, so a missing view or one of the wrong class fails
      // binding rather than leaving the field null.
      target.mDialogConfirmMsg = finder.findRequiredViewAsType(source, R.id.dialog_confirm_msg,
          "field 'mDialogConfirmMsg'", TextView.class);
      target.mNoTips = finder.findRequiredViewAsType(source, R.id.no_tips, "field 'mNoTips'",
          CheckBox.class);
      target.mPositive = finder.findRequiredViewAsType(source, R.id.positive, "field 'mPositive'",
          Button.class);
      target.mCancel = finder.findRequiredViewAsType(source, R.id.cancel, "field 'mCancel'",
          Button.class);

    }

    @Override
    public void unbind() {
      T target = this.target;
      // Throws on a second unbind, so clearing happens once per unbinder.
      if (target == null) {
        throw new IllegalStateException("Bindings already cleared.");
      }

      target.mDialogConfirmMsg = null;
      target.mNoTips = null;
      target.mPositive = null;
      target.mCancel = null;

      this.target = null;
    }
  }
}
