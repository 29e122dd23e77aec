/*
 * ButterKnife binder for DialogInstallShortcut: bind looks up both required Buttons by id in
 * source and stores them in the target's fields, and unbind sets those fields back to null.
 */
package com.melsavio.phone.dialog;

import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;

public class DialogInstallShortcut$$ViewBinder<T extends DialogInstallShortcut> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new Binding<>(target, finder, source);
  }

  protected static class Binding<T extends DialogInstallShortcut> implements Unbinder {
    protected T target;

    protected Binding(final T target, Finder finder, Object source) {
      this.target = target;

      target.mCancelClearSmb = finder.findRequiredViewAsType(source, R.id.cancel_clear_smb, "field 'mCancelClearSmb'", Button.class);
      target.mClearSmb = finder.findRequiredViewAsType(source, R.id.clear_smb, "field 'mClearSmb'", Button.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Because target is cleared at the end of the first unbind, a second call throws here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mCancelClearSmb = null;
      target.mClearSmb = null;

      this.target = null;
    }
  }
}
