/*
 * Wires a ProxyLocalFile.ProxyViewHolder to its four views for ButterKnife. bind passes straight
 * to createUnbinder, whose unbinder constructor looks up each view by id in source and stores it
 * in the matching holder field; findRequiredViewAsType fails if a view is missing or has the wrong
 * type. The returned unbinder keeps a reference to the holder so that unbind can null the same
 * four fields later.
 */
package com.melsavio.filemanager.core;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;

public class ProxyLocalFile$ProxyViewHolder$$ViewBinder<T extends com.melsavio.filemanager.core.ProxyLocalFile.ProxyViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, T target, Object source) {
    return new ProxyViewHolderUnbinder<T>(target,finder,source);
  }

  protected static class ProxyViewHolderUnbinder<T extends ProxyLocalFile.ProxyViewHolder> implements Unbinder {
    protected T target;

    protected ProxyViewHolderUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      target.mHomeDirsItemIcon = finder.findRequiredViewAsType(source, R.id.home_dirs_item_icon, "field 'mHomeDirsItemIcon'", ImageView.class);
      target.mHoneDirsItemSpace = finder.findRequiredViewAsType(source, R.id.hone_dirs_item_space, "field 'mHoneDirsItemSpace'", ImageView.class);
      target.mHomeDiesItemLabel = finder.findRequiredViewAsType(source, R.id.home_dies_item_label, "field 'mHomeDiesItemLabel'", TextView.class);
      target.mHomeDirsItemProgress = finder.findRequiredViewAsType(source, R.id.home_dirs_item_progress, "field 'mHomeDirsItemProgress'", ProgressBar.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Because target is cleared at the end of unbind, only the first call does any work; a
      // repeat call throws IllegalStateException instead of quietly doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mHomeDirsItemIcon = null;
      target.mHoneDirsItemSpace = null;
      target.mHomeDiesItemLabel = null;
      target.mHomeDirsItemProgress = null;

      this.target = null;
    }
  }
}
