/*
 * Binds the cloud disk fragment's RecyclerView into its cloudContainer field through ButterKnife
 * and clears it on unbind.
 */
package com.melsavio.phone.fragment;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.lenovo.R;

public class FragmentPhoneCloudDisk$$ViewBinder<T extends FragmentPhoneCloudDisk> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder sub, T target, Object source) {
        return new CloudDiskUnbinder<T>(target, sub, source);
    }

    protected static class CloudDiskUnbinder<T extends FragmentPhoneCloudDisk> implements Unbinder {

        protected T target;

        /**
         * The lookup fails when phone_cloud_disk has no cloud_container view or the view is not a
         * RecyclerView.
         */
        protected CloudDiskUnbinder(T target, Finder sub, Object source) {
            this.target = target;

            target.cloudContainer = sub.findRequiredViewAsType(source, R.id.cloud_container, "field 'cloudContainer'", RecyclerView.class);

        }

        @Override
        public void unbind() {
            T target = this.target;
            // Unbinding twice throws, because the first call nulls target.
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }


            target.cloudContainer = null;

            this.target = null;
        }
    }
}
