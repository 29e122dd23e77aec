/*
 * Shows one app as a banner tile and hands the app, progress and status updates to the
 * EssBannerItemView, which displays them. initView stores the app for getKey, sets the banner
 * image from the app's banner URL and applies the status from AppStatusUtil. On its own, the
 * holder only changes the banner's background when focus changes.
 */
package com.melsavio.television.essapp.holder;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.television.essapp.EssAppModel;
import com.melsavio.television.essapp.EssContract;
import com.melsavio.television.util.AppStatusUtil;
import com.melsavio.television.views.EssBannerItemView;

public class EssBannerHolder extends BaseViewHolder implements View.OnFocusChangeListener, EssContract.EssAppProgressInterface {
    @BindView(R.id.banner)
    EssBannerItemView mBanner;
    @BindView(R.id.banner_layout)
    RelativeLayout mBannerLayout;

    public EssBannerHolder(View itemView) {
        super(itemView);
        itemView.setOnFocusChangeListener(this);
    }

    @Override
    public void initView(EssAppModel.EssApp app) {
        mEssApp = app;
        mBanner.setImageBitmap(app.banner_url);
        mBanner.setEssApp(app);
        setStatus(AppStatusUtil.getStatus(app));
    }

    @Override
    public void setProgress(int progress) {
        mBanner.setProgress(progress);
    }

    @Override
    public void setStatus(final int status) {
        mBanner.setStaus(status);
    }

    /**
     * Left empty, so a call leaves the banner's progress display as setProgress and setStatus last
     * set it.
     */
    @Override
    public void hideDownloadView() {

    }

    @Override
    public EssAppModel.EssApp getKey() {
        return mEssApp;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only the banner's background changes with focus: the focus drawable while focused,
        // transparent otherwise.
        if (hasFocus) {
            mBanner.setBackground(FileManagerApplication.getInstance().getResources().getDrawable(R.drawable.ess_app_item_focus_back));
        } else {
            mBanner.setBackgroundColor(ContextCompat.getColor(FileManagerApplication.getInstance(), android.R.color.transparent));
        }
    }

}
