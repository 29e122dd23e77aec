/*
 * Binds DialogTipsTpl to its views. bind delegates to createUnbinder, whose unbinder finds the
 * icon, the tips text and both buttons and stores them in the target's fields. Clicks on either
 * button go to the target's single onClick with the clicked view. It keeps both button views so
 * that unbind can detach their listeners.
 */
package com.melsavio.filemanager.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;

public class DialogTipsTpl$$ViewBinder<T extends DialogTipsTpl> implements ViewBinder<T> {

  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, T target,
                                 Object source) {
    return new TipsTplUnbinder<>(target, finder, source);
  }

  protected static class TipsTplUnbinder<T extends DialogTipsTpl> implements
      Unbinder {

    protected T target;

    /**
     * Held only so unbind can remove the listener from the same view it was attached to;
     * positiveView plays the same role for the other button.
     */
    private View cancelView;

    private View positiveView;

    protected TipsTplUnbinder(final T target, Finder finder,
                              Object source) {
      this.target = target;

      target.mDialogTipsIcon = finder.findRequiredViewAsType(source, R.id.dialog_tips_icon,
          "field 'mDialogTipsIcon'", ImageView.class);
      target.mTipsText = finder.findRequiredViewAsType(source, R.id.tips_text, "field 'mTipsText'",
          TextView.class);
      View view;

      view = finder.findRequiredView(source, R.id.cancel, "field 'mCancel' and method 'onClick'");
      target.mCancel = finder.castView(view, R.id.cancel, "field 'mCancel'");
      cancelView = view;
      // The debouncing listener drops clicks that arrive in quick succession. The clicked view is
      // passed through so that onClick can tell cancel from positive by id.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });

      view = finder.findRequiredView(source, R.id.positive, "field 'mPositive' and method 'onClick'");
      target.mPositive = finder.castView(view, R.id.positive, "field 'mPositive'");
      positiveView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });

    }

    @Override
    public void unbind() {
      T target = this.target;
      if (target == null) {
        throw new IllegalStateException("Bindings already cleared.");
      }

      target.mDialogTipsIcon = null;
      target.mTipsText = null;
      target.mCancel = null;
      target.mPositive = null;

      // Listeners are removed after the fields are nulled; a second unbind never gets here because
      // of the null check.
      cancelView.setOnClickListener(null);
      cancelView = null;
      positiveView.setOnClickListener(null);
      positiveView = null;
      this.target = null;
    }
  }
}
