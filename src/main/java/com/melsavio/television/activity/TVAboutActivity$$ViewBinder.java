/*
 * Binds the about screen's views to the activity's fields, routes clicks on the exit and
 * check-update views to its onClick, and undoes all of it on unbind. bind hands off to
 * createBinding, which builds an AboutActivityUnbinder whose constructor does every lookup. The
 * unbinder keeps the target and the two clickable views so that unbind can null the fields and
 * detach the listeners. unbind works only once; a second call finds target null and throws.
 */
package com.melsavio.television.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;

public class TVAboutActivity$$ViewBinder<T extends TVAboutActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return createBinding(finder, target, source);
  }

  /**
   * Each call builds a new unbinder, so every bind repeats the full set of view lookups against
   * the given source.
   */
  public Unbinder createBinding(Finder finder, T target, Object source) {
    return new AboutActivityUnbinder<>(target, finder, source);
  }

  protected static class AboutActivityUnbinder<T extends TVAboutActivity> implements Unbinder {
    protected T target;

    /**
     * Held here, apart from the target's field, so unbind can still reach the view to remove its
     * listener after the field has been nulled.
     */
    private View homeExitView;

    private View checkUpdateView;

    protected AboutActivityUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // findRequiredView throws instead of returning null when the id is missing; the description
      // text names the field and method in that failure message.
      view = finder.findRequiredView(source, R.id.tv_home_exit, "field 'mTvHomeExit' and method 'onClick'");
      target.mTvHomeExit = finder.castView(view, R.id.tv_home_exit, "field 'mTvHomeExit'");
      homeExitView = view;
      // The debouncing listener ignores a further click that arrives before the main thread has
      // moved past the previous one, so a quick double press calls onClick once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      target.mTvAboutPage = finder.findRequiredViewAsType(source, R.id.tv_about_page, "field 'mTvAboutPage'", LinearLayout.class);
      target.mTvAboutAppIcon = finder.findRequiredViewAsType(source, R.id.tv_about_app_icon, "field 'mTvAboutAppIcon'", ImageView.class);
      target.mTvAboutAppName = finder.findRequiredViewAsType(source, R.id.tv_about_app_name, "field 'mTvAboutAppName'", TextView.class);
      target.mTvAboutAppVersion = finder.findRequiredViewAsType(source, R.id.tv_about_app_version, "field 'mTvAboutAppVersion'", TextView.class);
      view = finder.findRequiredView(source, R.id.tv_about_check_update, "field 'mTvAboutCheckUpdate' and method 'onClick'");
      target.mTvAboutCheckUpdate = finder.castView(view, R.id.tv_about_check_update, "field 'mTvAboutCheckUpdate'");
      checkUpdateView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      target.mMidArea = finder.findRequiredViewAsType(source, R.id.mid_area, "field 'mMidArea'", LinearLayout.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Guards against a second unbind, which would otherwise touch the views that were already
      // set to null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mTvHomeExit = null;
      target.mTvAboutPage = null;
      target.mTvAboutAppIcon = null;
      target.mTvAboutAppName = null;
      target.mTvAboutAppVersion = null;
      target.mTvAboutCheckUpdate = null;
      target.mMidArea = null;

      // Detaching the listeners drops the anonymous classes that hold the activity, so the views
      // no longer reference it.
      homeExitView.setOnClickListener(null);
      homeExitView = null;
      checkUpdateView.setOnClickListener(null);
      checkUpdateView = null;

      this.target = null;
    }
  }
}
