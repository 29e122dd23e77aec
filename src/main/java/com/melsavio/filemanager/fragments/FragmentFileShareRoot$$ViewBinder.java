/*
 * ButterKnife binder for FragmentFileShareRoot. Binding finds the send and receive views and
 * routes their clicks to the fragment's onClick through debouncing listeners, which suppress rapid
 * repeat clicks. The returned unbinder keeps both views so unbind can detach those listeners and
 * drop the references.
 */
package com.melsavio.filemanager.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;

public class FragmentFileShareRoot$$ViewBinder<T extends FragmentFileShareRoot> implements ViewBinder<T> {
	@Override public Unbinder bind(final Finder finder, final T target, Object source) {
		return createUnbinder(finder, target, source);
	}

	public Unbinder createUnbinder(final Finder finder, final T target, Object source) {
		return new ShareButtonsUnbinder<T>(target, finder, source);
	}

	protected static class ShareButtonsUnbinder<T extends FragmentFileShareRoot> implements Unbinder {
		protected T target;

		/**
		 * Kept only so unbind can clear this view's listener.
		 */
		private View sendView;

		private View receiveView;

		protected ShareButtonsUnbinder(final T target, Finder finder, Object source) {
			this.target = target;

			View view;
			// The result of finder.findRequiredView is dereferenced right away, so the layout must contain both
			// R.id.send and R.id.receive.
			view = finder.findRequiredView(source, R.id.send, "method 'onClick'");
			sendView = view;
			view.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View v) {
					target.onClick(v);
				}
			});
			view = finder.findRequiredView(source, R.id.receive, "method 'onClick'");
			receiveView = view;
			view.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View v) {
					target.onClick(v);
				}
			});
		}

		@Override public void unbind() {
			// A second unbind call throws, since target is nulled at the end of the first.
			if (target == null) throw new IllegalStateException("Bindings already cleared.");

			sendView.setOnClickListener(null);
			sendView = null;
			receiveView.setOnClickListener(null);
			receiveView = null;

			target = null;
		}
	}
}
