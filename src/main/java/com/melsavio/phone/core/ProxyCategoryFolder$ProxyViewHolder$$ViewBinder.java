/*
 * Butterknife binder for ProxyCategoryFolder.ProxyViewHolder. The Binding built by createBinding
 * looks up the category icon as an ImageView, and the label and number as TextViews, in source,
 * then assigns them to the holder's public fields. Each lookup is required, so a layout without
 * one of those ids fails at bind time. unbind nulls all three fields and its own target, so
 * calling it twice throws IllegalStateException.
 */
package com.melsavio.phone.core;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;

public class ProxyCategoryFolder$ProxyViewHolder$$ViewBinder<T extends ProxyCategoryFolder.ProxyViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return createBinding(finder, target, source);
  }

  public Unbinder createBinding(Finder finder, T target, Object source) {
    return new Binding<T>(target, finder, source);
  }

  protected static class Binding<T extends ProxyCategoryFolder.ProxyViewHolder> implements Unbinder {
    protected T target;

    protected Binding(T target, Finder finder, Object source) {
      this.target = target;

      target.mHomeCategoryIcon = finder.findRequiredViewAsType(source, R.id.home_category_icon, "field 'mHomeCategoryIcon'", ImageView.class);
      target.mHomeCategoryLabel = finder.findRequiredViewAsType(source, R.id.home_category_label, "field 'mHomeCategoryLabel'", TextView.class);
      target.mHomeCategoryNumber = finder.findRequiredViewAsType(source, R.id.home_category_number, "field 'mHomeCategoryNumber'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mHomeCategoryIcon = null;
      target.mHomeCategoryLabel = null;
      target.mHomeCategoryNumber = null;

      // Dropping target is what lets the null check above detect a repeated unbind.
      this.target = null;
    }
  }
}
