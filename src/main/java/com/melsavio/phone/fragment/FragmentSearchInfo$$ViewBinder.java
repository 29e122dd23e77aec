/*
 * Binds FragmentSearchInfo's result text, cancel button and result container, and sends clicks on
 * the cancel button to the fragment's onClick. The unbinder keeps the button view so that unbind
 * can remove the click listener as well as null the three fields. Clearing its target means a
 * second unbind throws IllegalStateException.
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

public class FragmentSearchInfo$$ViewBinder<T extends FragmentSearchInfo> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new SearchViewUnbinder<>(target, finder, source);
  }

  protected static class SearchViewUnbinder<T extends FragmentSearchInfo> implements Unbinder {
    protected T target;

    private View cancelButtonView;

    protected SearchViewUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      target.searchResultContent = finder.findRequiredViewAsType(source, R.id.search_result_content, "field 'searchResultContent'", TextView.class);
      View view;
      view = finder.findRequiredView(source, R.id.search_cancel_button, "field 'searchCancelButton' and method 'onClick'");
      // The view found above is cast to the field's Button type and also kept, so unbind can
      // detach the listener from it.
      target.searchCancelButton = finder.castView(view, R.id.search_cancel_button, "field 'searchCancelButton'");
      cancelButtonView = view;
      // DebouncingOnClickListener ignores further clicks until the main thread's next pass, so a
      // quick double tap calls onClick once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick();
        }
      });
      target.searchResultView = finder.findRequiredViewAsType(source, R.id.search_result_view, "field 'searchResultView'", LinearLayout.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.searchResultContent = null;
      target.searchCancelButton = null;
      target.searchResultView = null;

      cancelButtonView.setOnClickListener(null);
      cancelButtonView = null;

      this.target = null;
    }
  }
}
