/*
 * Binds the share profile screen's nickname field, avatar preview, avatar grid and two buttons
 * through ButterKnife. The SettingUnbinder constructor fills the fragment's fields and sends
 * clicks on cancel and positive to the fragment's onClick through debouncing listeners. It keeps
 * those two views so that unbind can detach the listeners after the fields are nulled.
 */
package com.melsavio.phone.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.views.radar.CircleImageView;

public class FragmentFileShareSetting$$ViewBinder<T extends FragmentFileShareSetting> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, T target, Object source) {
    return new SettingUnbinder<T>(target, finder, source);
  }

  protected static class SettingUnbinder<T extends FragmentFileShareSetting> implements Unbinder {
    protected T target;

    /**
     * Kept because unbind nulls mCancel and mPositive before it removes their listeners.
     */
    private View cancelView;

    private View positiveView;

    protected SettingUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Each lookup fails with the quoted description if the id is absent or the view has another
      // type.
      target.mNicknameValue = finder.findRequiredViewAsType(source, R.id.nickname_value, "field 'mNicknameValue'", EditText.class);
      target.mAvatarVal = finder.findRequiredViewAsType(source, R.id.avatar_val, "field 'mAvatarVal'", CircleImageView.class);
      View view;
      view = finder.findRequiredView(source, R.id.cancel, "field 'mCancel' and method 'onClick'");
      target.mCancel = (Button) finder.castView(view, R.id.cancel, "field 'mCancel'");
      cancelView = view;
      // The listener captures the constructor's target argument, so it holds the fragment until
      // unbind removes it.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.onClick(view);
        }
      });
      view = finder.findRequiredView(source, R.id.positive, "field 'mPositive' and method 'onClick'");
      target.mPositive = (Button) finder.castView(view, R.id.positive, "field 'mPositive'");
      positiveView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.onClick(view);
        }
      });
      // Item clicks on mAvatarGroup are wired by the fragment in initViews, not here.
      target.mAvatarGroup = finder.findRequiredViewAsType(source, R.id.avatar_group, "field 'mAvatarGroup'", GridView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Throws on a second unbind; target is set to null last so that this check sees the first
      // call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mNicknameValue = null;
      target.mAvatarVal = null;
      target.mCancel = null;
      target.mPositive = null;
      target.mAvatarGroup = null;

      // Detaching the listeners drops their hold on the fragment.
      cancelView.setOnClickListener(null);
      cancelView = null;
      positiveView.setOnClickListener(null);
      positiveView = null;

      this.target = null;
    }
  }
}
