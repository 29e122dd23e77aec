/*
 * Assigns the icon, name and address views of an SmbFileHolder from ids in a source, and clears
 * them on unbind. bind delegates to createUnbinder, whose unbinder holds the target until then.
 */
package com.melsavio.phone.holder;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;

public class SmbFileHolder$$ViewBinder<T extends SmbFileHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, T target, Object source) {
    return new SmbFileHolderUnbinder<T>(target, finder, source);
  }

  protected static class SmbFileHolderUnbinder<T extends SmbFileHolder> implements Unbinder {
    protected T target;

    protected SmbFileHolderUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Required, typed lookups: a missing id or a wrong view class throws with the field name.
      target.mSmbChildIcon = finder.findRequiredViewAsType(source, R.id.smb_child_icon, "field 'mSmbChildIcon'", ImageView.class);
      target.mSmbChileName = finder.findRequiredViewAsType(source, R.id.smb_chile_name, "field 'mSmbChileName'", TextView.class);
      target.mSmbChileAddr = finder.findRequiredViewAsType(source, R.id.smb_chile_addr, "field 'mSmbChileAddr'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mSmbChildIcon = null;
      target.mSmbChileName = null;
      target.mSmbChileAddr = null;

      // Clearing the reference marks the unbinder as spent.
      this.target = null;
    }
  }
}
