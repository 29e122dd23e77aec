/*
 * Adapter for the banner row: it inflates ess_app_banner into an EssBannerHolder for each item and
 * caps how many items are shown. Binding, clicks and progress tracking all come from BaseAdapter.
 */
package com.melsavio.television.essapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.television.essapp.EssContract;
import com.melsavio.television.essapp.holder.EssBannerHolder;

public class EssBannerAdapter extends BaseAdapter {

    public EssBannerAdapter(Context context, EssContract.EssPresenter essPresenter) {
        super(context, essPresenter);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.ess_app_banner, parent, false);
        return new EssBannerHolder(rootView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This call must stay first: it unregisters the holder's previous app, binds the new one
        // and registers the holder for progress updates.
        super.onBindViewHolder(holder, position);
        if (holder instanceof EssBannerHolder) {
        }
    }

    @Override
    public int getItemCount() {
        // The banner row shows at most three items. It reports none when the list is null or
        // empty.
        return mAppDatas == null || mAppDatas.size() == 0 ? 0 : Math.min(3, mAppDatas.size());

    }
}
