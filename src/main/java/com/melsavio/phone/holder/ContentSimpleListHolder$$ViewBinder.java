/*
 * Binds the seven view fields of a ContentSimpleListHolder to views found by id in a source, and
 * nulls them on unbind. It follows the same bind, createUnbinder and unbinder sequence as the
 * detailed list binder, minus the date, size and type columns. The unbinder keeps the target so
 * that unbind can clear it exactly once.
 */
package com.melsavio.phone.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.views.PEditTextName;
import com.melsavio.filemanager.views.PTextViewCantDrag;

public class ContentSimpleListHolder$$ViewBinder<T extends ContentSimpleListHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, T target, Object source) {
    return new ContentSimpleListHolderUnbinder<T>(target, finder, source);
  }

  protected static class ContentSimpleListHolderUnbinder<T extends ContentSimpleListHolder> implements Unbinder {
    protected T target;

    protected ContentSimpleListHolderUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Each lookup is required and typed. A layout missing any of these ids, or using another
      // view class, fails here with an exception naming the field.
      target.icon = finder.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
      target.isSelectRb = finder.findRequiredViewAsType(source, R.id.is_select_rb, "field 'isSelectRb'", RadioButton.class);
      target.fileName = finder.findRequiredViewAsType(source, R.id.file_name, "field 'fileName'", PTextViewCantDrag.class);
      target.fileNameEdit = finder.findRequiredViewAsType(source, R.id.file_name_edit, "field 'fileNameEdit'", PEditTextName.class);
      target.fileNameContainer = finder.findRequiredViewAsType(source, R.id.file_name_container, "field 'fileNameContainer'", LinearLayout.class);
      target.fileItemLayout = finder.findRequiredViewAsType(source, R.id.file_item_layout, "field 'fileItemLayout'", LinearLayout.class);
      target.fileItemRoot = finder.findRequiredViewAsType(source, R.id.file_item_root, "field 'fileItemRoot'", LinearLayout.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Unbinding twice throws rather than passing silently.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.icon = null;
      target.isSelectRb = null;
      target.fileName = null;
      target.fileNameEdit = null;
      target.fileNameContainer = null;
      target.fileItemLayout = null;
      target.fileItemRoot = null;

      // Releasing the target marks this unbinder as used and lets the holder be collected.
      this.target = null;
    }
  }
}
