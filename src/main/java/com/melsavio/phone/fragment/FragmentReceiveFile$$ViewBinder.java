/*
 * Binds the five views of FragmentReceiveFile: avatar, nickname, directory message, status message
 * and the animated container. bind returns an unbinder whose constructor finds each view by id,
 * checks its type and stores it in the matching fragment field. Its unbind sets all five fields,
 * and its own target, back to null.
 */
package com.melsavio.phone.fragment;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.views.radar.ArcFrameLayout;
import com.melsavio.filemanager.views.radar.CircleImageView;

public class FragmentReceiveFile$$ViewBinder<T extends FragmentReceiveFile> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new ReceiveViewUnbinder<>(target, finder, source);
  }

  protected static class ReceiveViewUnbinder<T extends FragmentReceiveFile> implements Unbinder {
    protected T target;

    protected ReceiveViewUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Every lookup is required, so a missing id or a view of another type throws rather than
      // leaving the field null.
      target.mReceiverAvatar = finder.findRequiredViewAsType(source, R.id.receiver_avatar, "field 'mReceiverAvatar'", CircleImageView.class);
      target.mReceiverNickname = finder.findRequiredViewAsType(source, R.id.receiver_nickname, "field 'mReceiverNickname'", TextView.class);
      target.mMsg1 = finder.findRequiredViewAsType(source, R.id.msg1, "field 'mMsg1'", TextView.class);
      target.mReceiveFileMsg = finder.findRequiredViewAsType(source, R.id.receive_file_msg, "field 'mReceiveFileMsg'", TextView.class);
      target.mReceiveContainer = finder.findRequiredViewAsType(source, R.id.receive_container, "field 'mReceiveContainer'", ArcFrameLayout.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Because target is cleared at the end of unbind, a second call lands on this check and
      // throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mReceiverAvatar = null;
      target.mReceiverNickname = null;
      target.mMsg1 = null;
      target.mReceiveFileMsg = null;
      target.mReceiveContainer = null;

      this.target = null;
    }
  }
}
