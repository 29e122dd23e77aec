/*
 * Butterknife binder for ProxyEmptyView.ProxyViewHolder. The Binding looks up
 * phone_home_layout_empty_view in source with findRequiredView, without a type check because the
 * holder's field is a plain View, and assigns it to mPhoneHomeLayoutEmptyView. unbind nulls the
 * field and the target, and a second unbind throws IllegalStateException.
 */
package com.melsavio.phone.core;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;

public class ProxyEmptyView$ProxyViewHolder$$ViewBinder<T extends ProxyEmptyView.ProxyViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return createBinding(finder, target, source);
  }

  public Unbinder createBinding(Finder finder, T target, Object source) {
    return new Binding<T>(target, finder, source);
  }

  protected static class Binding<T extends ProxyEmptyView.ProxyViewHolder> implements Unbinder {
    protected T target;

    protected Binding(T target, Finder finder, Object source) {
      this.target = target;

      target.mPhoneHomeLayoutEmptyView = finder.findRequiredView(source, R.id.phone_home_layout_empty_view, "field 'mPhoneHomeLayoutEmptyView'");
    }

    @Override
    public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mPhoneHomeLayoutEmptyView = null;

      this.target = null;
    }
  }
}
