/*
 * Binds and releases the two views of FragmentPhoneSmb. bind returns an unbinder whose constructor
 * finds the list and the pull-to-refresh container by id and writes them into the fragment's
 * fields. Its unbind method clears those fields again.
 */
package com.melsavio.phone.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;

public class FragmentPhoneSmb$$ViewBinder<T extends FragmentPhoneSmb> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new SmbViewUnbinder<>(target, finder, source);
  }

  protected static class SmbViewUnbinder<T extends FragmentPhoneSmb> implements Unbinder {
    protected T target;

    protected SmbViewUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Both lookups are required, so a layout without either id, or with a view of another type,
      // throws here instead of leaving the field null.
      target.mSmbContainer = finder.findRequiredViewAsType(source, R.id.smb_container, "field 'mSmbContainer'", RecyclerView.class);
      target.mRefreshContainer = finder.findRequiredViewAsType(source, R.id.refresh_container, "field 'mRefreshContainer'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // unbind clears target at its end, so a second unbind call fails with this exception.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mSmbContainer = null;
      target.mRefreshContainer = null;

      this.target = null;
    }
  }
}
