/*
 * Binds the invitation fragment's Bluetooth share button and image view through ButterKnife, and
 * clears them again on unbind. bind hands off to createUnbinder, whose InvitationUnbinder fills
 * both fields in its constructor and keeps the fragment until unbind.
 */
package com.melsavio.phone.fragment;

import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;

public class FragmentFileShareInvitation$$ViewBinder<T extends FragmentFileShareInvitation> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, T target, Object source) {
    return new InvitationUnbinder<T>(target, finder, source);
  }

  protected static class InvitationUnbinder<T extends FragmentFileShareInvitation> implements Unbinder {
    protected T target;

    protected InvitationUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Fails with the quoted field name if the layout lacks this id or the view is not a Button.
      target.mShareByBluetooth = finder.findRequiredViewAsType(source, R.id.share_by_bluetooth, "field 'mShareByBluetooth'", Button.class);
      target.mCodeToSkan = finder.findRequiredViewAsType(source, R.id.code_to_skan, "field 'mCodeToSkan'", ImageView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind finds target null and throws, because the first call clears it last.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mShareByBluetooth = null;
      target.mCodeToSkan = null;

      this.target = null;
    }
  }
}
