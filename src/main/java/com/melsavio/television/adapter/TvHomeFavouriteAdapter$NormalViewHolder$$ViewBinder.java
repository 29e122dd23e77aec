/*
 * Binds the label TextView of a favourite list row to the holder's field, and clears it on unbind.
 * Each bind creates a new unbinder that does the lookup in its constructor. unbind nulls the field
 * and the stored target, so a second unbind throws IllegalStateException.
 */
package com.melsavio.television.adapter;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;

public class TvHomeFavouriteAdapter$NormalViewHolder$$ViewBinder<T extends TvHomeFavouriteAdapter.NormalViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return createBinding(finder, target, source);
  }

  public Unbinder createBinding(Finder finder, T target, Object source) {
    return new NormalViewHolderUnbinder<>(target, finder, source);
  }

  protected static class NormalViewHolderUnbinder<T extends TvHomeFavouriteAdapter.NormalViewHolder> implements Unbinder {
    protected T target;

    protected NormalViewHolderUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // The lookup fails if the id is missing or the view found is not a TextView.
      target.mTvHomeFavItemLabel = finder.findRequiredViewAsType(source, R.id.tv_home_fav_item_label, "field 'mTvHomeFavItemLabel'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mTvHomeFavItemLabel = null;

      this.target = null;
    }
  }
}
