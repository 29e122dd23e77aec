/*
 * Connects the five views of a grid tile to a ContentGridItemHolder and disconnects them.
 * createUnbinder, reached through bind, builds an unbinder that finds each view by id straight
 * away. unbind sets the fields to null and drops the holder, and a second call throws.
 */
package com.melsavio.phone.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;

public class ContentGridItemHolder$$ViewBinder<T extends ContentGridItemHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return createUnbinder(finder, target, source);
    }

    /**
     * Public so a binder subclass can substitute its own unbinder.
     */
    public Unbinder createUnbinder(Finder finder, T target, Object source) {
        return new ContentGridItemHolderUnbinder<>(target, finder, source);
    }

    protected static class ContentGridItemHolderUnbinder<T extends ContentGridItemHolder> implements Unbinder {
        protected T target;

        protected ContentGridItemHolderUnbinder(T target, Finder finder, Object source) {
            this.target = target;
            // A missing or wrongly typed view throws here, with the field name in the message.
            target.iconImg = finder.findRequiredViewAsType(source, R.id.icon_img, "field 'iconImg'", ImageView.class);
            target.isSelectRb = finder.findRequiredViewAsType(source, R.id.is_select_rb, "field 'isSelectRb'", RadioButton.class);
            target.iconImgRoot = finder.findRequiredViewAsType(source, R.id.icon_img_root, "field 'iconImgRoot'", LinearLayout.class);
            target.nameText = finder.findRequiredViewAsType(source, R.id.name_text, "field 'nameText'", TextView.class);
            target.container = finder.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // The reference is cleared at the end of the first unbind, so any later call stops
            // here.
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            target.iconImg = null;
            target.isSelectRb = null;
            target.iconImgRoot = null;
            target.nameText = null;
            target.container = null;
            this.target = null;
        }
    }
}
