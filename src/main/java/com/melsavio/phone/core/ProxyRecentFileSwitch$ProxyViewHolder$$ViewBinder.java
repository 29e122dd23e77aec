/*
 * Connects the switch bar holder's label and button fields to their views and clears them on
 * unbind. The unbinder keeps the target only between the two steps. unbind nulls both fields and
 * then the target, so a second call throws IllegalStateException. Binding fails if either id is
 * missing or has the wrong view type.
 */
package com.melsavio.phone.core;

import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;

public class ProxyRecentFileSwitch$ProxyViewHolder$$ViewBinder<T extends ProxyRecentFileSwitch.ProxyViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new SwitchHolderUnbinder<>(target, finder, source);
  }

  protected static class SwitchHolderUnbinder<T extends ProxyRecentFileSwitch.ProxyViewHolder> implements Unbinder {
    protected T target;

    protected SwitchHolderUnbinder(T target, Finder finder, Object source
    ) {
      this.target = target;

      target.mHomeRecentSwitchLabel = finder.findRequiredViewAsType(source, R.id.home_recent_switch_label, "field 'mHomeRecentSwitchLabel'", TextView.class
      );
      // The button is looked up as a FrameLayout, the type the holder declares for it.
      target.mHomeRecentSwitchButton = finder.findRequiredViewAsType(source, R.id.home_recent_switch_button, "field 'mHomeRecentSwitchButton'", FrameLayout.class
      );
    }

    @Override
    public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mHomeRecentSwitchLabel = null;
      target.mHomeRecentSwitchButton = null;

      this.target = null;
    }
  }
}
