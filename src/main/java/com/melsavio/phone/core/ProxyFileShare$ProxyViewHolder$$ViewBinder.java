/*
 * Butterknife binder for ProxyFileShare.ProxyViewHolder. The Binding created by createBinding
 * finds the share icon as an ImageView and the share label as a TextView in source, and assigns
 * both to the holder. Both views are required, so a layout missing either id fails when binding.
 * unbind nulls the two fields and drops the target, so a repeated unbind throws
 * IllegalStateException.
 */
package com.melsavio.phone.core;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;

public class ProxyFileShare$ProxyViewHolder$$ViewBinder<T extends ProxyFileShare.ProxyViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return createBinding(finder, target, source);
  }

  public Unbinder createBinding(Finder finder, T target, Object source) {
    return new Binding<T>(target, finder, source);
  }

  protected static class Binding<T extends ProxyFileShare.ProxyViewHolder> implements Unbinder {
    protected T target;

    protected Binding(T target, Finder finder, Object source) {
      this.target = target;

      target.mPhoneHomeFileShareIcon = finder.findRequiredViewAsType(source, R.id.phone_home_file_share_icon, "field 'mPhoneHomeFileShareIcon'", ImageView.class);
      target.mPhoneHomeFileShareLabel = finder.findRequiredViewAsType(source, R.id.phone_home_file_share_label, "field 'mPhoneHomeFileShareLabel'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mPhoneHomeFileShareIcon = null;
      target.mPhoneHomeFileShareLabel = null;

      this.target = null;
    }
  }
}
