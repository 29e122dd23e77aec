/*
 * Binds and clears the progress fragment's list field through ButterKnife. The ProgressUnbinder
 * constructor looks up the RecyclerView and keeps the fragment, and unbind nulls both.
 */
package com.melsavio.phone.fragment;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;

public class FragmentFileShareProgress$$ViewBinder<T extends FragmentFileShareProgress> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, T target, Object source) {
    return new ProgressUnbinder<T>(target, finder, source);
  }

  protected static class ProgressUnbinder<T extends FragmentFileShareProgress> implements Unbinder {
    protected T target;

    protected ProgressUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Fails with the quoted field name if the id is missing or the view is not a RecyclerView.
      target.mProgressView = finder.findRequiredViewAsType(source, R.id.progress_view, "field 'mProgressView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Throws on a second unbind, because the first one cleared target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mProgressView = null;

      this.target = null;
    }
  }
}
