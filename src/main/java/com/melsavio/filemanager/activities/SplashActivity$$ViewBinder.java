/*
 * Binds SplashActivity's four banner view fields from a view source, and wires the close control
 * and the banner background layout to the activity's onClick. bind creates a SplashUnbinder whose
 * constructor does all the lookups and throws if a required view is missing. The unbinder keeps
 * the two clickable views so that unbind can detach their listeners, clear the fields and mark
 * itself spent.
 */
package com.melsavio.filemanager.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;

public class SplashActivity$$ViewBinder<T extends SplashActivity> implements ViewBinder {

  @Override
  public Unbinder bind(final Finder finder, final Object target, Object source) {
    // The unchecked cast assumes the target is a SplashActivity or a subclass of it.
    return createUnbinder(finder, (T) target, source);
  }

  public Unbinder createUnbinder(Finder finder, T target, Object source) {
    return new SplashUnbinder<T>(target, finder, source);
  }

  protected static class SplashUnbinder<T extends SplashActivity> implements Unbinder {

    protected T target;

    private View closeView;

    private View bgLayoutView;

    protected SplashUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      target.mBannerBg = finder.findRequiredViewAsType(source, R.id.banner_bg, "field 'mBannerBg'", ImageView.class);
      target.mBannerCloseCount = finder.findRequiredViewAsType(source, R.id.banner_close_count, "field 'mBannerCloseCount'", TextView.class);
      // Looked up as a plain View first, because it needs both the field cast and a click
      // listener.
      View view = finder.findRequiredView(source, R.id.banner_close, "field 'mBannerClose' and method 'onClick'");
      target.mBannerClose = (LinearLayout) finder.castView(view, R.id.banner_close, "field 'mBannerClose'");
      closeView = view;
      // The debouncing listener drops a click that follows another too closely. Each accepted
      // click is forwarded to the activity's onClick with the clicked view.
      view.setOnClickListener(new DebouncingOnClickListener() {
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
      View view1 = finder.findRequiredView(source, R.id.banner_bg_layout, "field 'mBannerBgLayout' and method 'onClick'");
      target.mBannerBgLayout = (RelativeLayout) finder.castView(view1, R.id.banner_bg_layout, "field 'mBannerBgLayout'");
      bgLayoutView = view1;
      view1.setOnClickListener(new DebouncingOnClickListener() {
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    }

    public void unbind() {
      T target = this.target;
      // A second unbind call fails here, because target is cleared at the end of the first call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mBannerBg = null;
      target.mBannerCloseCount = null;
      target.mBannerClose = null;
      target.mBannerBgLayout = null;

      closeView.setOnClickListener(null);
      closeView = null;

      bgLayoutView.setOnClickListener(null);
      bgLayoutView = null;

      this.target = null;
    }
  }
}
