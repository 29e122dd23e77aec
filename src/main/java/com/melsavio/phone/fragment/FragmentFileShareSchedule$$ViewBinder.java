/*
 * Binds the schedule fragment's progress ring, three text lines, avatar, two button rows and five
 * buttons through ButterKnife. The ScheduleUnbinder constructor fills each field from the layout.
 * It routes clicks on cancel, open_dir, receive_done, retry_fail and send_done to the fragment's
 * onClick through debouncing listeners. It keeps those five views so that unbind can detach the
 * listeners after nulling the fragment's fields; unbind may run only once.
 */
package com.melsavio.phone.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.views.DonutProgress;
import com.melsavio.filemanager.views.radar.CircleImageView;

public class FragmentFileShareSchedule$$ViewBinder<T extends FragmentFileShareSchedule> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, T target, Object source) {
    return new ScheduleUnbinder<T>(target, finder, source);
  }

  protected static class ScheduleUnbinder<T extends FragmentFileShareSchedule> implements Unbinder {
    protected T target;

    /**
     * The five click views are kept here rather than read back from the fragment, because unbind
     * nulls the fragment's fields before it removes the listeners.
     */
    private View cancelView;

    private View openDirView;

    private View receiveDoneView;

    private View retryFailView;

    private View sendDoneView;

    protected ScheduleUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      target.mProgress = finder.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", DonutProgress.class);
      target.mDesc1 = finder.findRequiredViewAsType(source, R.id.desc1, "field 'mDesc1'", TextView.class);
      target.mDesc2 = finder.findRequiredViewAsType(source, R.id.desc2, "field 'mDesc2'", TextView.class);
      target.mDesc3 = finder.findRequiredViewAsType(source, R.id.desc3, "field 'mDesc3'", TextView.class);
      // Clickable views are fetched as plain Views first, so the same object can be cast into the
      // field, stored for unbind and given a listener.
      View view;
      view = finder.findRequiredView(source, R.id.cancel, "field 'mCancel' and method 'onClick'");
      target.mCancel = (Button) finder.castView(view, R.id.cancel, "field 'mCancel'");
      cancelView = view;
      // ButterKnife's debouncing listener drops a click that follows too closely on the previous
      // one and passes the view on to onClick. It captures the constructor's target argument
      // rather than the field, so clearing the field does not release the fragment; removing the
      // listener in unbind does.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.onClick(view);
        }
      });
      target.mAvatar = finder.findRequiredViewAsType(source, R.id.avatar, "field 'mAvatar'", CircleImageView.class);
      view = finder.findRequiredView(source, R.id.open_dir, "field 'mOpenDir' and method 'onClick'");
      target.mOpenDir = (Button) finder.castView(view, R.id.open_dir, "field 'mOpenDir'");
      openDirView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.onClick(view);
        }
      });
      view = finder.findRequiredView(source, R.id.receive_done, "field 'mReceiveDone' and method 'onClick'");
      target.mReceiveDone = (Button) finder.castView(view, R.id.receive_done, "field 'mReceiveDone'");
      receiveDoneView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.onClick(view);
        }
      });
      target.mReceiveSuccessButtons = finder.findRequiredViewAsType(source, R.id.receive_success_buttons, "field 'mReceiveSuccessButtons'", LinearLayout.class);
      // retry_fail is wired to onClick here as well, so a click on it reaches the fragment's
      // switch.
      view = finder.findRequiredView(source, R.id.retry_fail, "field 'mRetryFail' and method 'onClick'");
      target.mRetryFail = (Button) finder.castView(view, R.id.retry_fail, "field 'mRetryFail'");
      retryFailView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.onClick(view);
        }
      });
      view = finder.findRequiredView(source, R.id.send_done, "field 'mSendDone' and method 'onClick'");
      target.mSendDone = (Button) finder.castView(view, R.id.send_done, "field 'mSendDone'");
      sendDoneView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.onClick(view);
        }
      });
      target.mSendSuccessButtons = finder.findRequiredViewAsType(source, R.id.send_success_buttons, "field 'mSendSuccessButtons'", LinearLayout.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second call finds target null and throws; target is cleared last so that this check
      // holds.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      // The fields are nulled first; the stored views below still hold the button references
      // needed to detach the listeners.
      target.mProgress = null;
      target.mDesc1 = null;
      target.mDesc2 = null;
      target.mDesc3 = null;
      target.mCancel = null;
      target.mAvatar = null;
      target.mOpenDir = null;
      target.mReceiveDone = null;
      target.mReceiveSuccessButtons = null;
      target.mRetryFail = null;
      target.mSendDone = null;
      target.mSendSuccessButtons = null;

      // Removing each listener drops its hold on the fragment, and nulling the view lets the
      // layout be freed.
      cancelView.setOnClickListener(null);
      cancelView = null;
      openDirView.setOnClickListener(null);
      openDirView = null;
      receiveDoneView.setOnClickListener(null);
      receiveDoneView = null;
      retryFailView.setOnClickListener(null);
      retryFailView = null;
      sendDoneView.setOnClickListener(null);
      sendDoneView = null;

      this.target = null;
    }
  }
}
