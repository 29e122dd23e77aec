/*
 * Looks up the five progress views of a FileShareProgressItemHolder by id in a source, assigns
 * them to its fields, and nulls them on unbind. bind goes through createUnbinder. The returned
 * unbinder holds the target until unbind releases it, and a second unbind is rejected.
 */
package com.melsavio.phone.holder;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;

public class FileShareProgressItemHolder$$ViewBinder<T extends FileShareProgressItemHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, T target, Object source) {
    return new FileShareProgressItemHolderUnbinder<T>(target, finder, source);
  }

  protected static class FileShareProgressItemHolderUnbinder<T extends FileShareProgressItemHolder> implements Unbinder {
    protected T target;

    protected FileShareProgressItemHolderUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Each lookup throws if its id is missing or its view cannot be cast to the stated class.
      // The message names the quoted field.
      target.mProgressIcon = finder.findRequiredViewAsType(source, R.id.progress_icon, "field 'mProgressIcon'", ImageView.class);
      target.mProgressMessage = finder.findRequiredViewAsType(source, R.id.progress_message, "field 'mProgressMessage'", TextView.class);
      target.mProgressBar = finder.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
      target.mProgressPercentText = finder.findRequiredViewAsType(source, R.id.progress_frame_layout, "field 'mProgressPercentText'", TextView.class);
      target.mProgressTips = finder.findRequiredViewAsType(source, R.id.progress_tips, "field 'mProgressTips'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second call throws instead of clearing an already cleared holder.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mProgressIcon = null;
      target.mProgressMessage = null;
      target.mProgressBar = null;
      target.mProgressPercentText = null;
      target.mProgressTips = null;

      // After this the unbinder cannot be used again.
      this.target = null;
    }
  }
}
