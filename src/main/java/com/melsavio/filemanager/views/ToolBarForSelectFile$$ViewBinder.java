/*
 * Binds the toolbar's fields to views in its inflated layout and routes their clicks to the
 * toolbar. bind creates an unbinder whose constructor does every lookup at once. A required view
 * with no match makes the finder throw, and the quoted descriptions name the field and method in
 * that error. The five clickable views are also kept in the unbinder, so unbind can later detach
 * their listeners and null every bound field.
 */
package com.melsavio.filemanager.views;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;

public class ToolBarForSelectFile$$ViewBinder<T extends ToolBarForSelectFile> implements ViewBinder<T> {
    
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // Binding happens eagerly in the unbinder's constructor, and the returned object is the
        // only handle for undoing it.
        return new ToolBarForSelectFileUnbinder<>(target, finder, source);
    }

    
    protected static class ToolBarForSelectFileUnbinder<T extends ToolBarForSelectFile> implements Unbinder {
        
        protected T target;
        /**
         * References to the clickable views are kept only so unbind can remove their listeners;
         * the three bindings with no click handler need none.
         */
        private View goBackView;
        private View viewTypeView;
        private View imgSearchView;
        private View imgSearch2View;
        private View cancelSearchView;

        protected ToolBarForSelectFileUnbinder(final T target, Finder finder, Object source) {
        this.target = target;

        View view;
        // The view is found first and then cast with the field's own description, so a missing id
        // and a wrong view type report different errors.
        view = finder.findRequiredView(source, R.id.go_back, "field 'mGoBack' and method 'onClick'");
                target.mGoBack = (ImageButton) finder.castView(view, R.id.go_back, "field 'mGoBack'");
        this.goBackView = view;
        // The debouncing listener drops further clicks posted in the same frame, so a double tap
        // reaches target.onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = finder.findRequiredView(source, R.id.view_type, "field 'mViewType' and method 'onClick'");
                target.mViewType = (ImageButton) finder.castView(view, R.id.view_type, "field 'mViewType'");
        this.viewTypeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = finder.findRequiredView(source, R.id.img_search, "field 'mImgSearch' and method 'onClick'");
                target.mImgSearch = (ImageView) finder.castView(view, R.id.img_search, "field 'mImgSearch'");
        this.imgSearchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        // Bound by type with no click handler, so no view reference is stored for unbinding.
        target.mNormalView = finder.findRequiredViewAsType(source, R.id.normal_view, "field 'mNormalView'", LinearLayout.class);
        view = finder.findRequiredView(source, R.id.img_search2, "field 'mImgSearch2' and method 'onClick'");
                target.mImgSearch2 = (ImageView) finder.castView(view, R.id.img_search2, "field 'mImgSearch2'");
        this.imgSearch2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        target.mTextSearch2 = finder.findRequiredViewAsType(source, R.id.text_search2, "field 'mTextSearch2'", PEditText.class);
        view = finder.findRequiredView(source, R.id.cancel_search, "field 'mCancelSearch' and method 'onClick'");
                target.mCancelSearch = (ImageView) finder.castView(view, R.id.cancel_search, "field 'mCancelSearch'");
        this.cancelSearchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        target.mSearchView = finder.findRequiredViewAsType(source, R.id.search_view, "field 'mSearchView'", LinearLayout.class);
        }

        @Override
        public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws, because the last step below clears
        // it.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mGoBack = null;
        target.mViewType = null;
        target.mImgSearch = null;
        target.mNormalView = null;
        target.mImgSearch2 = null;
        target.mTextSearch2 = null;
        target.mCancelSearch = null;
        target.mSearchView = null;

        // Listeners are removed because the anonymous listeners capture target, and clearing them
        // means the views stop referencing the toolbar.
        this.goBackView.setOnClickListener(null);
        this.goBackView = null;
        this.viewTypeView.setOnClickListener(null);
        this.viewTypeView = null;
        this.imgSearchView.setOnClickListener(null);
        this.imgSearchView = null;
        this.imgSearch2View.setOnClickListener(null);
        this.imgSearch2View = null;
        this.cancelSearchView.setOnClickListener(null);
        this.cancelSearchView = null;
        this.target = null;
    }
}
}
