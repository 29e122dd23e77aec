/*
 * Butterknife binder for ProxyBackToTop.ProxyViewHolder. bind forwards to createBinding, whose
 * Binding looks up the home_back_to_top view in source as a TextView and stores it in the holder's
 * mHomeBackToTop field. unbind clears that field and its own target reference, so a second unbind
 * throws IllegalStateException.
 */
package com.melsavio.phone.core;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;

public class ProxyBackToTop$ProxyViewHolder$$ViewBinder<T extends ProxyBackToTop.ProxyViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return createBinding(finder, target, source);
  }

  public Unbinder createBinding(Finder finder, T target, Object source) {
    return new Binding<T>(target, finder, source);
  }

  protected static class Binding<T extends ProxyBackToTop.ProxyViewHolder> implements Unbinder {
    protected T target;

    protected Binding(T target, Finder finder, Object source) {
      this.target = target;

      // The quoted field name is passed so that a failed lookup can name the field in its error.
      target.mHomeBackToTop = finder.findRequiredViewAsType(source, R.id.home_back_to_top, "field 'mHomeBackToTop'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mHomeBackToTop = null;

      this.target = null;
    }
  }
}
