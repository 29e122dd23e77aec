/*
 * Home-screen decoration entry that binds no data and does nothing when opened. It is not
 * selectable, reports a span of 3, and takes its column count from an integer resource. Its holder
 * only wraps the inflated view and looks up no children.
 */
package com.melsavio.phone.core;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melsavio.filemanager.callback.ActivityListener;
import com.melsavio.filemanager.core.BaseFile;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.ResourceUtils;

/**
 * 首页装饰视图条目，不绑定任何数据
 */
public class DecoraViewItem extends BaseFile {

    public DecoraViewItem() {
        this.selectable = false;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder) {

    }

    @Override
    public void open(Activity activity, ActivityListener listener) throws Exception {

    }

    @Override
    public int getSpanCount() {
        return 3;
    }

    @Override
    public int getColumnCount() {
        return ResourceUtils.getIntegerRes(R.integer.decora_view_item_numbers);
    }


    public static class DecoraViewHolder extends RecyclerView.ViewHolder {

        public DecoraViewHolder(View view) {
            super(view);
        }
    }
}
