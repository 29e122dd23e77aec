/*
 * Looks up the label text, clear button and group container of an SmbLabelHolder by id in a
 * source, and nulls them on unbind. bind goes through createUnbinder, whose unbinder keeps the
 * target until that call.
 */
package com.melsavio.phone.holder;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;

public class SmbLabelHolder$$ViewBinder<T extends SmbLabelHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, T target, Object source) {
    return new SmbLabelHolderUnbinder<T>(target, finder, source);
  }

  protected static class SmbLabelHolderUnbinder<T extends SmbLabelHolder> implements Unbinder {
    protected T target;

    protected SmbLabelHolderUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Required, typed lookups: a missing id or another view class throws with the quoted field
      // name.
      target.mLabelText = finder.findRequiredViewAsType(source, R.id.label_text, "field 'mLabelText'", TextView.class);
      target.mSmbClearRecent = finder.findRequiredViewAsType(source, R.id.smb_clear_recent, "field 'mSmbClearRecent'", ImageButton.class);
      target.mPhoneSmbGroup = finder.findRequiredViewAsType(source, R.id.phone_smb_group, "field 'mPhoneSmbGroup'", LinearLayout.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Calling unbind twice throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mLabelText = null;
      target.mSmbClearRecent = null;
      target.mPhoneSmbGroup = null;

      // Releases the target so the unbinder cannot run again.
      this.target = null;
    }
  }
}
