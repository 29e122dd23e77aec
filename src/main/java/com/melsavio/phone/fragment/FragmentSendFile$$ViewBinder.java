/*
 * ButterKnife binder for FragmentSendFile. bind creates an unbinder whose constructor finds each
 * required view in the source and stores it, cast to its type, in a field of the fragment. It also
 * attaches debounced click listeners to the retry, cancel and receive-file views, and all three
 * forward to the fragment's onClick. unbind clears the twelve view fields, detaches the three
 * listeners and drops the target, so a second call throws.
 */
package com.melsavio.phone.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.views.radar.ArcFrameLayout;
import com.melsavio.filemanager.views.radar.CircleImageView;
import com.melsavio.filemanager.views.radar.RandomTextView;

public class FragmentSendFile$$ViewBinder<T extends FragmentSendFile> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new SendFileUnbinder<>(target, finder, source);
    }

    /**
     * Keeps the three clickable views so unbind can detach their listeners. A null target marks
     * bindings that are already cleared.
     */
    protected static class SendFileUnbinder<T extends FragmentSendFile> implements Unbinder {
        protected T target;
        private View retryView;
        private View cancelView;
        private View receiveFileView;

        protected SendFileUnbinder(final T target, Finder finder, Object source) {
            this.target = target;

            // ButterKnife uses the quoted strings to describe the field in its error when a
            // required view is missing or has the wrong type.
            target.mRandomView = finder.findRequiredViewAsType(source, R.id.random_view, "field 'mRandomView'", RandomTextView.class);
            target.mProgressTips = finder.findRequiredViewAsType(source, R.id.progress_tips, "field 'mProgressTips'", TextView
                    .class);
            target.mProgressContainer = finder.findRequiredViewAsType(source, R.id.progress_container, "field 'mProgressContainer'", LinearLayout.class);
            // Looked up as a plain View first, so the same instance fills the mRetry field and
            // receives the click listener.
            View retryView = finder.findRequiredView(source, R.id.retry, "field 'mRetry' and method 'onClick'");
            target.mRetry = (Button) finder.castView(retryView, R.id.retry, "field 'mRetry'");
            this.retryView = retryView;
            // The debouncing listener ignores rapid repeat clicks, so a double tap reaches onClick
            // only once.
            this.retryView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClick(view);
                }
            });
            target.mRetryContainer = finder.findRequiredViewAsType(source, R.id.retry_container, "field 'mRetryContainer'", LinearLayout.class);
            target.mSenderAvatar = finder.findRequiredViewAsType(source, R.id.sender_avatar, "field 'mSenderAvatar'", CircleImageView.class);
            target.mSenderNickname = finder.findRequiredViewAsType(source, R.id.sender_nickname, "field 'mSenderNickname'", TextView.class);
            target.mSendContainer = finder.findRequiredViewAsType(source, R.id.send_container, "field 'mSendContainer'", ArcFrameLayout.class);
            target.mProgress = finder.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", ImageView.class);
            View cancelView = finder.findRequiredView(source, R.id.cancel, "field 'mCancel' and method 'onClick'");
            target.mCancel = (Button) finder.castView(cancelView, R.id.cancel, "field 'mCancel'");
            this.cancelView = cancelView;
            this.cancelView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(final View view) {
                    target.onClick(view);
                }
            });
            target.mInvitation = finder.findRequiredViewAsType(source, R.id.invitation_btn, "field 'mInvitation'", TextView.class);
            target.mFailImg = finder.findRequiredViewAsType(source, R.id.fail_img, "field 'mFailImg'", ImageView.class);
            // receive_file is bound only to a method, so it sets no field and is kept only so its
            // listener can be detached.
            View receiveFileView = finder.findRequiredView(source, R.id.receive_file, "method 'onClick'");
            this.receiveFileView = receiveFileView;
            receiveFileView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(final View view) {
                    target.onClick(view);
                }
            });
        }

        @Override
        public void unbind() {
            // Calling unbind again after the bindings are cleared throws instead of passing
            // silently.
            if (this.target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            } else {
                this.target.mRandomView = null;
                this.target.mProgressTips = null;
                this.target.mProgressContainer = null;
                this.target.mRetry = null;
                this.target.mRetryContainer = null;
                this.target.mSenderAvatar = null;
                this.target.mSenderNickname = null;
                this.target.mSendContainer = null;
                this.target.mProgress = null;
                this.target.mCancel = null;
                this.target.mInvitation = null;
                this.target.mFailImg = null;
                // The view references must still be set at this point so their listeners can be
                // removed before the references are dropped.
                this.retryView.setOnClickListener(null);
                this.retryView = null;
                this.cancelView.setOnClickListener(null);
                this.cancelView = null;
                this.receiveFileView.setOnClickListener(null);
                this.receiveFileView = null;
                this.target = null;
            }
        }
    }
}
