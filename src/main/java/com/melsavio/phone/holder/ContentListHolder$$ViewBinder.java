/*
 * Wires the ten view fields of a ContentListHolder to views found by id in a source through the
 * ButterKnife Finder, and clears them again on unbind. bind hands off to createUnbinder, whose
 * unbinder does every lookup in its constructor and keeps the target so that unbind can later null
 * each field. One unbind is allowed per bind.
 */
package com.melsavio.phone.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.views.PEditTextName;
import com.melsavio.filemanager.views.PTextViewCantDrag;

public class ContentListHolder$$ViewBinder<T extends ContentListHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  /**
   * Each call does the lookups at once and returns a new unbinder tied to target.
   */
  public Unbinder createUnbinder(Finder finder, T target, Object source) {
    return new ContentListHolderUnbinder<T>(target, finder, source);
  }

  protected static class ContentListHolderUnbinder<T extends ContentListHolder> implements Unbinder {
    protected T target;

    protected ContentListHolderUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Every lookup is required and typed. findRequiredViewAsType throws with the quoted field
      // name if the id is absent from source, so the layout must supply all ten ids with views of
      // these classes.
      target.icon = finder.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
      target.isSelectRb = finder.findRequiredViewAsType(source, R.id.is_select_rb, "field 'isSelectRb'", RadioButton.class);
      target.fileName = finder.findRequiredViewAsType(source, R.id.file_name, "field 'fileName'", PTextViewCantDrag.class);
      target.fileNameEdit = finder.findRequiredViewAsType(source, R.id.file_name_edit, "field 'fileNameEdit'", PEditTextName.class);
      target.fileNameContainer = finder.findRequiredViewAsType(source, R.id.file_name_container, "field 'fileNameContainer'", LinearLayout.class);
      target.fileDate = finder.findRequiredViewAsType(source, R.id.file_date, "field 'fileDate'", TextView.class);
      target.fileSize = finder.findRequiredViewAsType(source, R.id.file_size, "field 'fileSize'", TextView.class);
      target.fileType = finder.findRequiredViewAsType(source, R.id.file_type, "field 'fileType'", TextView.class);
      target.fileItemLayout = finder.findRequiredViewAsType(source, R.id.file_item_layout, "field 'fileItemLayout'", LinearLayout.class);
      target.fileItemRoot = finder.findRequiredViewAsType(source, R.id.file_item_root, "field 'fileItemRoot'", LinearLayout.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind throws instead of silently doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.icon = null;
      target.isSelectRb = null;
      target.fileName = null;
      target.fileNameEdit = null;
      target.fileNameContainer = null;
      target.fileDate = null;
      target.fileSize = null;
      target.fileType = null;
      target.fileItemLayout = null;
      target.fileItemRoot = null;

      // Dropping the reference lets the holder be collected and makes any later unbind fail the
      // check above.
      this.target = null;
    }
  }
}
