/*
 * Abstract RecyclerView holder whose constructor binds the subclass's annotated view fields to the
 * item view; subclasses fill them per app in initView.
 */
package com.melsavio.television.essapp.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.melsavio.television.essapp.EssAppModel;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder{
    protected EssAppModel.EssApp mEssApp;

    public BaseViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this,itemView);
    }


    public abstract void initView(EssAppModel.EssApp app);
}
