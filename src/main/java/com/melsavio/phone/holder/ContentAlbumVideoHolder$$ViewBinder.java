/*
 * Attaches the six views of an album or video tile, including a name edit field of type
 * PEditTextName, to a ContentAlbumVideoHolder and detaches them again. bind passes to
 * createUnbinder, and the unbinder looks every view up by id in its constructor. On unbind it
 * nulls the fields and drops the holder, so a repeated unbind throws.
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
import com.melsavio.filemanager.views.PEditTextName;

public class ContentAlbumVideoHolder$$ViewBinder<T extends ContentAlbumVideoHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return createUnbinder(finder, target, source);
    }

    /**
     * Public so that a binder subclass can return another unbinder without changing bind.
     */
    public Unbinder createUnbinder(Finder finder, T target, Object source) {
        return new ContentAlbumVideoHolderUnbinder<>(target, finder, source);
    }

    protected static class ContentAlbumVideoHolderUnbinder<T extends ContentAlbumVideoHolder> implements Unbinder {
        protected T target;

        protected ContentAlbumVideoHolderUnbinder(T target, Finder finder, Object source) {
            this.target = target;
            // Lookups run in this order and stop at the first missing or wrongly typed view with
            // an exception naming the field. Fields looked up before it stay set.
            target.iconImg = finder.findRequiredViewAsType(source, R.id.icon_img, "field 'iconImg'", ImageView.class);
            target.isSelectRb = finder.findRequiredViewAsType(source, R.id.is_select_rb, "field 'isSelectRb'", RadioButton.class);
            target.iconImgRoot = finder.findRequiredViewAsType(source, R.id.icon_img_root, "field 'iconImgRoot'", LinearLayout.class);
            target.nameText = finder.findRequiredViewAsType(source, R.id.name_text, "field 'nameText'", TextView.class);
            target.fileNameEdit = finder.findRequiredViewAsType(source, R.id.file_name_edit, "field 'fileNameEdit'", PEditTextName.class);
            target.container = finder.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // A second unbind ends here, because the reference is cleared at the end of the first.
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            target.iconImg = null;
            target.isSelectRb = null;
            target.iconImgRoot = null;
            target.nameText = null;
            target.fileNameEdit = null;
            target.container = null;
            this.target = null;
        }
    }
}
