/*
 * Links the seven views of a two-line list row to a ContentDoubleListHolder and unlinks them: the
 * icon, image container, selection radio, name, size, time and an image stroke frame. bind
 * delegates to createUnbinder. The unbinder finds each view by id when it is built, and on unbind
 * it nulls all seven fields and its own reference.
 */
package com.melsavio.phone.holder;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;

public class ContentDoubleListHolder$$ViewBinder<T extends ContentDoubleListHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return createUnbinder(finder, target, source);
    }

    /**
     * Public and overridable, so a binder subclass can return its own unbinder while bind stays
     * the same.
     */
    public Unbinder createUnbinder(Finder finder, T target, Object source) {
        return new ContentDoubleListHolderUnbinder<>(target, finder, source);
    }

    protected static class ContentDoubleListHolderUnbinder<T extends ContentDoubleListHolder> implements Unbinder {
        protected T target;

        protected ContentDoubleListHolderUnbinder(T target, Finder finder, Object source) {
            this.target = target;
            // Each lookup throws for a missing or wrongly typed view, and the quoted text names
            // the field in that error.
            target.iconImg = finder.findRequiredViewAsType(source, R.id.icon_img, "field 'iconImg'", ImageView.class);
            target.isSelectRb = finder.findRequiredViewAsType(source, R.id.is_select_rb, "field 'isSelectRb'", RadioButton.class);
            target.imgContainer = finder.findRequiredViewAsType(source, R.id.img_container, "field 'imgContainer'", FrameLayout.class);
            target.nameText = finder.findRequiredViewAsType(source, R.id.name_text, "field 'nameText'", TextView.class);
            target.sizeText = finder.findRequiredViewAsType(source, R.id.size_text, "field 'sizeText'", TextView.class);
            target.timeText = finder.findRequiredViewAsType(source, R.id.time_text, "field 'timeText'", TextView.class);
            target.mImageStroke = finder.findRequiredViewAsType(source, R.id.image_stroke, "field 'mImageStroke'", FrameLayout.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            target.iconImg = null;
            target.isSelectRb = null;
            target.imgContainer = null;
            target.nameText = null;
            target.sizeText = null;
            target.timeText = null;
            target.mImageStroke = null;
            // Nulling the reference last makes a second unbind fail at the guard.
            this.target = null;
        }
    }
}
