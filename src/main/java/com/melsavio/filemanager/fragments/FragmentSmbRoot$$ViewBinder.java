/*
 * ButterKnife binder for FragmentSmbRoot. Binding assigns the fragment's six header and list view
 * fields from the layout, and unbinding sets them back to null. A second unbind throws, because
 * the stored target is cleared after the first.
 */
package com.melsavio.filemanager.fragments;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.views.DragLineImageView;
import com.melsavio.phone.views.PRecyclerView;

public class FragmentSmbRoot$$ViewBinder<T extends FragmentSmbRoot> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(final Finder finder, final T target, Object source) {
    return new SmbRootUnbinder<T>(target, finder, source);
  }

  protected static class SmbRootUnbinder<T extends FragmentSmbRoot> implements Unbinder {
    protected T target;

    protected SmbRootUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      // Every field is assigned from finder.findRequiredViewAsType by id. The layout must contain these ids with
      // matching view types.
      target.mClasNameText = finder.findRequiredViewAsType(source, R.id.clas_name_text, "field 'mClasNameText'", TextView.class);
      target.mClasSmbName = finder.findRequiredViewAsType(source, R.id.clas_smb_name, "field 'mClasSmbName'", LinearLayout.class);
      target.mClasSepNameLocation = finder.findRequiredViewAsType(source, R.id.clas_sep_name_location, "field 'mClasSepNameLocation'", DragLineImageView.class);
      target.mClasSmbAddress = finder.findRequiredViewAsType(source, R.id.clas_smb_address, "field 'mClasSmbAddress'", TextView.class);
      target.mClasNetworkLocation = finder.findRequiredViewAsType(source, R.id.clas_network_location, "field 'mClasNetworkLocation'", LinearLayout.class);
      target.mClassicalSmbContainer = finder.findRequiredViewAsType(source, R.id.classical_smb_container, "field 'mClassicalSmbContainer'", PRecyclerView.class);
    }

    @Override public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      

      // After this, the fragment's view fields are null, so fragment code must not read them after
      // onDestroyView.
      target.mClasNameText = null;
      target.mClasSmbName = null;
      target.mClasSepNameLocation = null;
      target.mClasSmbAddress = null;
      target.mClasNetworkLocation = null;
      target.mClassicalSmbContainer = null;

      this.target = null;
    }
  }
}
