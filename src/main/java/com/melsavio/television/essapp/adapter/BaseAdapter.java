/*
 * A shared RecyclerView adapter that binds each EssApp to a holder and sends item clicks to the
 * presenter. It maps each app_id to the holder now showing that app, so the presenter's progress
 * and status updates reach the visible row. An entry is removed on recycle or rebind only while it
 * still points at that holder, so a newer binding for the same app is kept. Updates for apps with
 * no bound holder are dropped. setAppData does not notify the adapter; the caller must.
 */
package com.melsavio.television.essapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melsavio.television.essapp.EssAppModel.EssApp;
import com.melsavio.television.essapp.EssContract;
import com.melsavio.television.essapp.EssContract.EssAppProgressInterface;
import com.melsavio.television.essapp.EssContract.EssPresenter;
import com.melsavio.television.essapp.holder.BaseViewHolder;
import com.melsavio.television.util.AppStatusUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseAdapter extends RecyclerView.Adapter{

    protected Context mContext;

    /**
     * Null until setAppData is called, in which case the list reports zero items.
     */
    protected List<EssApp> mAppDatas;

    protected Map<String, EssContract.EssAppProgressInterface> mAppItemProgressContainer;

    protected EssPresenter mEssPresenter;

    public BaseAdapter(Context context,EssPresenter essPresenter){
        mContext = context;
        mAppItemProgressContainer = new LinkedHashMap<>();
        mEssPresenter = essPresenter;
    }


    public void setAppData(List<EssApp> apps) {
        mAppDatas = apps;
    }


    @Override
    public int getItemCount() {
        return mAppDatas == null || mAppDatas.size() == 0 ? 0 : mAppDatas.size();
    }

    public void refreshProgress(String app_id, int progress) {
        EssAppProgressInterface itemInterface = mAppItemProgressContainer.get(app_id);
        if (itemInterface != null) {
            itemInterface.setProgress(progress);
        }
    }

    public void setStatus(String app_id, int status) {
        EssAppProgressInterface itemInterface = mAppItemProgressContainer.get(app_id);
        if (itemInterface != null) {
            itemInterface.setStatus(status);
        }
    }

    public void refreshItem(String app_id) {
        EssAppProgressInterface itemInterface = mAppItemProgressContainer.get(app_id);
        if (itemInterface != null) {
            // Recomputes the status from AppStatusUtil using the holder's bound app instead of
            // trusting a status passed in.
            setStatus(app_id, AppStatusUtil.getStatus(itemInterface.getKey()));
        }
    }

    public void hideDownloadView(String app_id){
        EssAppProgressInterface itemInterface = mAppItemProgressContainer.get(app_id);
        if (itemInterface != null) {
            itemInterface.hideDownloadView();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof EssAppProgressInterface){
            // the container is keyed by app_id
            EssApp key = ((EssAppProgressInterface) holder).getKey();
            if (key != null && mAppItemProgressContainer.get(key.app_id) == holder) {
                mAppItemProgressContainer.remove(key.app_id);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof EssAppProgressInterface){
            EssApp oldKey = ((EssAppProgressInterface) holder).getKey();
            // A recycled holder may still be registered under the app it showed before; that entry
            // is cleared before the holder takes a new app.
            if (oldKey != null && mAppItemProgressContainer.get(oldKey.app_id) == holder) {
                mAppItemProgressContainer.remove(oldKey.app_id);
            }
        }
        if (holder instanceof BaseViewHolder){
            ((BaseViewHolder)holder).initView(mAppDatas.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The app is read from the current list at click time, using the position
                    // captured when this row was bound.
                    mEssPresenter.clickItem(mAppDatas.get(position));
                }
            });
        }
        if (holder instanceof EssAppProgressInterface){
            // Registered after binding, so the key is the app this holder now shows.
            mAppItemProgressContainer.put(((EssAppProgressInterface) holder).getKey().app_id,(EssAppProgressInterface) holder);
        }
    }
}
