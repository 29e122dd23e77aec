/*
 * Shows one app as a TV grid tile and keeps the tile's download overlay and focus styling in step
 * with it. initView stores the app, loads its logo through the thumbnail cache, sets the name and
 * applies the status from AppStatusUtil. After that, setProgress, setStatus and hideDownloadView
 * switch between the name, the progress bar and the labelled status frame. The name and the bar
 * take turns: when the bar is shown the name is made invisible, and when the name returns the bar
 * is hidden. getKey returns the app last passed to initView.
 */
package com.melsavio.television.essapp.holder;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.thumbnail.ThumbnailCache;
import com.melsavio.television.essapp.EssAppModel;
import com.melsavio.television.essapp.EssContract;
import com.melsavio.television.util.AppStatusUtil;

public class EssAppItemHolder extends BaseViewHolder implements View.OnFocusChangeListener, EssContract.EssAppProgressInterface {
    @BindView(R.id.app_icon)
    ImageView mAppIcon;
    @BindView(R.id.app_name)
    TextView mAppName;
    @BindView(R.id.progress_frame_layout)
    FrameLayout mProgressFrameLayout;
    @BindView(R.id.progress_text)
    TextView mProgressText;
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;
    @BindView(R.id.icon_container)
    FrameLayout mIconConcontainer;

    public EssAppItemHolder(View itemView) {
        super(itemView);
        itemView.setOnFocusChangeListener(this);
    }

    @Override
    public void initView(EssAppModel.EssApp app) {
        mAppIcon.setTag(app.logo_url);
        mEssApp = app;
        mAppIcon.setTag(app.logo_url);
        ThumbnailCache.getInstance(FileManagerApplication.getInstance()).displayResource(
                FileManagerApplication.getInstance(), app.logo_url, mAppIcon, R.drawable.app_loading);
        mAppName.setText(app.name);
        // A progress bar left over from the app this recycled holder showed before is hidden
        // before the status is applied. setStatus only touches the bar for statuses 1 to 3.
        mProgressBar.setVisibility(View.GONE);
        setStatus(AppStatusUtil.getStatus(app));
    }

    @Override
    public void setProgress(final int progress) {

        // The first update while the bar is hidden swaps it in for the name. INVISIBLE keeps the
        // name's layout space so the tile does not shift. Later calls only move the bar.
        if (mProgressBar.getVisibility() != View.VISIBLE) {
            mProgressBar.setVisibility(View.VISIBLE);
            mAppName.setVisibility(View.INVISIBLE);
        }

        mProgressBar.setProgress(progress);
    }

    @Override
    public void setStatus(int status) {
        // Statuses 1 and 2 show the frame with the downloaded or installed label and its
        // background, and 3 hides the frame, label and bar. Any other value leaves every view as
        // it was. Each of 1 to 3 also restores the name and hides the bar, which ends any progress
        // display.
        switch (status) {
            case 1:
                if (mProgressFrameLayout.getVisibility() != View.VISIBLE) {
                    mProgressFrameLayout.setVisibility(View.VISIBLE);
                }
                if (mProgressText.getVisibility() != View.VISIBLE) {
                    mProgressText.setVisibility(View.VISIBLE);
                }
                mProgressText.setText(R.string.downloaded);
                mProgressFrameLayout.setBackground(ContextCompat.getDrawable(FileManagerApplication.getInstance(),
                        R.drawable.tv_downloaded_background));
                mProgressBar.setVisibility(View.GONE);
                mAppName.setVisibility(View.VISIBLE);
                break;
            case 2:
                mProgressBar.setVisibility(View.GONE);
                mAppName.setVisibility(View.VISIBLE);
                if (mProgressFrameLayout.getVisibility() != View.VISIBLE) {
                    mProgressFrameLayout.setVisibility(View.VISIBLE);
                }
                if (mProgressText.getVisibility() != View.VISIBLE) {
                    mProgressText.setVisibility(View.VISIBLE);
                }
                mProgressText.setText(R.string.installed);

                mProgressFrameLayout.setBackground(ContextCompat.getDrawable(FileManagerApplication.getInstance(), R.drawable.tv_installed_background));
                break;
            case 3:
                mProgressFrameLayout.setVisibility(View.GONE);
                mProgressText.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                mAppName.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void hideDownloadView() {
        // Unlike status 3, this leaves the status frame and label as they are.
        mProgressBar.setVisibility(View.GONE);
        mAppName.setVisibility(View.VISIBLE);
    }

    @Override
    public EssAppModel.EssApp getKey() {
        // Null until initView has run for this holder.
        return mEssApp;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // A focused tile gets the focus drawable behind its icon and a white name. Losing focus
        // makes that background transparent and the name black again.
        if (hasFocus) {
            mIconConcontainer.setBackground(FileManagerApplication.getInstance().getResources().getDrawable(R.drawable
                    .ess_app_item_focus_back));
            mAppName.setTextColor(FileManagerApplication.getInstance().getResources().getColor(android.R.color.white));
        } else {
            mIconConcontainer.setBackgroundColor(ContextCompat.getColor(FileManagerApplication.getInstance(), android.R.color.transparent));
            mAppName.setTextColor(FileManagerApplication.getInstance().getResources().getColor(android.R.color.black));
        }

    }

}
