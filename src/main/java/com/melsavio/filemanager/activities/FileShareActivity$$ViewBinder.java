/*
 * Binds the activity's back button, title text and settings button to its fields and sends their
 * clicks to the activity's onClick. bind casts the object to the activity type and creates a
 * BindingUnbinder. The BindingUnbinder's constructor finds each required view, casts it into the
 * field and attaches a listener. It keeps the views so that unbind can later null the fields and
 * remove the listeners. unbind may run only once, because it clears the target reference last and
 * a second call then throws.
 */
package com.melsavio.filemanager.activities;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;

public class FileShareActivity$$ViewBinder<T extends FileShareActivity> implements ViewBinder {
    @Override
    public Unbinder bind(Finder finder, Object object, Object source) {
        // Unchecked cast: the caller must pass a FileShareActivity or subclass as object,
        // otherwise the cast fails at the call site.
        return this.createUnbinder(finder, (T) object, source);
    }

    public Unbinder createUnbinder(Finder finder, T target, Object object) {
        return new BindingUnbinder<>(target, finder, object);
    }

    protected static class BindingUnbinder<T extends FileShareActivity> implements Unbinder {
        protected T target;
        /**
         * The three view references exist only so unbind can detach the click listeners it
         * attached here.
         */
        private View backIconView;
        private View titleTextView;
        private View settingView;

        protected BindingUnbinder(final T activity, Finder finder, Object source) {
            this.target = activity;
            // The description string is what findRequiredView reports if the id is missing from
            // the source, naming both the field and the click method that depend on it.
            final View backIcon = finder.findRequiredView(source, R.id.back_icon, "field 'mBackIcon' and method 'onClick'");
            activity.mBackIcon = (ImageButton) finder.castView(backIcon, R.id.back_icon, "field 'mBackIcon'");
            this.backIconView = backIcon;
            // The debouncing listener drops clicks that come in too quickly after an accepted one,
            // so a double tap calls onClick once.
            backIcon.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    activity.onClick(view);
                }
            });
            final View titleText = finder.findRequiredView(source, R.id.title_text, "field 'mTitleText' and method 'onClick'");
            activity.mTitleText = (TextView) finder.castView(titleText, R.id.title_text, "field 'mTitleText'");
            this.titleTextView = titleText;
            titleText.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    activity.onClick(view);
                }
            });
            final View setting = finder.findRequiredView(source, R.id.setting, "field 'mSetting' and method 'onClick'");
            activity.mSetting = (ImageButton) finder.castView(setting, R.id.setting, "field 'mSetting'");
            this.settingView = setting;
            setting.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    activity.onClick(view);
                }
            });
        }

        @Override
        public void unbind() {
            T target = this.target;
            // A null target means unbind already ran, so a repeated call fails fast instead of
            // working with cleared views.
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            } else {
                target.mBackIcon = null;
                target.mTitleText = null;
                target.mSetting = null;
                this.backIconView.setOnClickListener(null);
                this.backIconView = null;
                this.titleTextView.setOnClickListener(null);
                this.titleTextView = null;
                this.settingView.setOnClickListener(null);
                this.settingView = null;
                // Cleared last so the null check above can detect a second call.
                this.target = null;
            }
        }
    }
}
