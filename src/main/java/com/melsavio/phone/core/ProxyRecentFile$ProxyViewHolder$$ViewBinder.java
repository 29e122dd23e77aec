/*
 * Connects the eight view fields of the recent-file holder to their views and clears them again.
 * bind creates an unbinder whose constructor looks each field up by id in source through the
 * Finder. unbind nulls every field and then its own target, so a second unbind throws.
 */
package com.melsavio.phone.core;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;

public class ProxyRecentFile$ProxyViewHolder$$ViewBinder<T extends ProxyRecentFile.ProxyViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new RecentFileHolderUnbinder<>(target, finder, source);
  }

  /**
   * Holds the target between binding and unbinding; a null target marks the bindings as already
   * cleared.
   */
  protected static class RecentFileHolderUnbinder<T extends ProxyRecentFile.ProxyViewHolder> implements Unbinder {
    protected T target;

    protected RecentFileHolderUnbinder(T target, Finder finder, Object source
    ) {
      this.target = target;

      // findRequiredViewAsType fails when no view has this id or the view is not an ImageView. The
      // quoted field name goes into that failure message, and the same rule holds for each lookup
      // below.
      target.mHomeRecentFileIcon = finder.findRequiredViewAsType(source, R.id.home_recent_file_icon, "field 'mHomeRecentFileIcon'", ImageView.class
      );
      target.mHomeRecentFileTitle = finder.findRequiredViewAsType(source, R.id.home_recent_file_title, "field 'mHomeRecentFileTitle'", TextView.class
      );
      target.mHomeRecentFileDate = finder.findRequiredViewAsType(source, R.id.home_recent_file_date, "field 'mHomeRecentFileDate'", TextView.class
      );
      target.mHomeRecentFileTime = finder.findRequiredViewAsType(source, R.id.home_recent_file_time, "field 'mHomeRecentFileTime'", TextView.class
      );
      target.mHomeRecentFileSize = finder.findRequiredViewAsType(source, R.id.home_recent_file_size, "field 'mHomeRecentFileSize'", TextView.class
      );
      target.mHomeRecentFileComeFrom = finder.findRequiredViewAsType(source, R.id.home_recent_file_come_from, "field 'mHomeRecentFileComeFrom'", TextView.class
      );
      target.mPhoneHomeRecentFileStroke = finder.findRequiredViewAsType(source, R.id.phone_home_recent_file_stroke, "field 'mPhoneHomeRecentFileStroke'", FrameLayout.class
      );
      target.mPhoneHomeRecentSelectRb = finder.findRequiredViewAsType(source, R.id.phone_home_recent_select_rb, "field 'mPhoneHomeRecentSelectRb'", RadioButton.class
      );
    }

    @Override
    public void unbind() {
      // Reads the field into a local before the check, then drops the holder's view references.
      // target is cleared last, so any later call reaches the exception.
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mHomeRecentFileIcon = null;
      target.mHomeRecentFileTitle = null;
      target.mHomeRecentFileDate = null;
      target.mHomeRecentFileTime = null;
      target.mHomeRecentFileSize = null;
      target.mHomeRecentFileComeFrom = null;
      target.mPhoneHomeRecentFileStroke = null;
      target.mPhoneHomeRecentSelectRb = null;

      this.target = null;
    }
  }
}
