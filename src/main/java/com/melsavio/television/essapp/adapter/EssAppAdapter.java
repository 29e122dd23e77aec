/*
 * Concrete list adapter that inflates ess_app_item into an EssAppItemHolder for every row;
 * binding, clicks and progress tracking all come from BaseAdapter.
 */
package com.melsavio.television.essapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.television.essapp.EssContract;
import com.melsavio.television.essapp.holder.EssAppItemHolder;

public class EssAppAdapter extends BaseAdapter {

    public EssAppAdapter(Context context, EssContract.EssPresenter essPresenter) {
        super(context, essPresenter);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.ess_app_item, parent, false);
        return new EssAppItemHolder(rootView);
    }
}
