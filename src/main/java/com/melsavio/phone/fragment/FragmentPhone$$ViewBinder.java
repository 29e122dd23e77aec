/*
 * Binds the phone fragment's toolbar and status-bar container views into its fields through
 * ButterKnife, and clears them again on unbind.
 */
package com.melsavio.phone.fragment;

import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.phone.views.PhoneToolBar;

public class FragmentPhone$$ViewBinder<T extends FragmentPhone> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder sub, T target, Object source) {
    return new PhoneUnbinder<T>(target, sub, source);
  }

  protected static class PhoneUnbinder<T extends FragmentPhone> implements Unbinder {

    protected T target;

    /**
     * Each required lookup fails when the layout lacks a view with that id or the view has another
     * type, so phone_main must contain both ids.
     */
    protected PhoneUnbinder(T target, Finder sub, Object source) {
      this.target = target;

      target.mPhoneToolBar = sub.findRequiredViewAsType(source, R.id.phone_toolbar_container, "field 'mPhoneToolBar'", PhoneToolBar.class);
      target.mStatusBarContainer = sub.findRequiredViewAsType(source, R.id.phone_status_bar, "field 'mStatusBarContainer'", LinearLayout.class);

    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind throws, because the first call nulls target at its end.
      if (target == null) {
        throw new IllegalStateException("Bindings already cleared.");
      }


      target.mPhoneToolBar = null;
      target.mStatusBarContainer = null;

      this.target = null;
    }
  }
}
