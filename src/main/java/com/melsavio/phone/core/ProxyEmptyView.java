/*
 * Represents a placeholder row in the phone home list that does nothing when opened and binds no
 * data. Its holder only looks up the empty view, and bindViewHolder just casts the holder. It
 * keeps the viewMode given at construction in a public field and reports span and column counts
 * like the other proxy entries.
 */
package com.melsavio.phone.core;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melsavio.filemanager.callback.ActivityListener;
import com.melsavio.filemanager.core.BaseFile;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.ResourceUtils;

public class ProxyEmptyView extends BaseFile {

    public int viewMode;

    public ProxyEmptyView(int viewMode) {
        this.viewMode = viewMode;
        enabled=false;
    }
    @Override
    public void open(Activity activity, ActivityListener listener) throws Exception {

    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder baseHolder) {
        // The cast throws ClassCastException if a holder of another type is passed, even though no
        // view is set afterwards.
        ProxyViewHolder proxyViewHolder = (ProxyViewHolder) baseHolder;
    }

    @Override
    public int getSpanCount() {
        return 7;
    }

    @Override
    public int getColumnCount() {
        return ResourceUtils.getIntegerRes(R.integer.empty_item_numbers);
    }


    public static class ProxyViewHolder extends RecyclerView.ViewHolder  {
        @BindView(R.id.phone_home_layout_empty_view)
        View mPhoneHomeLayoutEmptyView;

        public ProxyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }
    }
}
