/*
 * A banner tile that shows a picture for one EssApp, plus an optional status overlay with a
 * progress bar. The constructor inflates its layout into itself and binds the five child views.
 * setImageBitmap loads the picture through ThumbnailCache. setStaus switches the overlay between
 * downloaded, installed and hidden, and setProgress reveals the bar and fills it. The EssApp is
 * only stored here for callers to read back.
 */
package com.melsavio.television.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.thumbnail.ThumbnailCache;
import com.melsavio.television.essapp.EssAppModel;

public class EssBannerItemView extends LinearLayout {

    private Context context;
    @BindView(R.id.banner_img)
    ImageView mBannerImg;
    @BindView(R.id.progress_frame_layout)
    FrameLayout mProgressFrameLayout;
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;
    @BindView(R.id.progress_text)
    TextView mProgressText;
    @BindView(R.id.banner_frame)
    FrameLayout mBannerFrame;
    /**
     * Public, and only assigned by setEssApp; nothing in this class reads it.
     */
    public EssAppModel.EssApp essApp;

    public EssBannerItemView(Context context) {
        this(context, null);
    }

    public EssBannerItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EssBannerItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // attachToRoot is true, so the layout's views become children of this view.
        // ButterKnife.bind has to come after this, because it looks those views up by id and fails
        // if one is missing.
        LayoutInflater.from(context).inflate(R.layout.ess_banner_item_view, this, true);
        ButterKnife.bind(this);
    }

    public void setEssApp(EssAppModel.EssApp essApp){
        this.essApp = essApp;
    }

    public void setImageBitmap(String picName) {
        // The tag records which picture name the image view was last asked to show.
        mBannerImg.setTag(picName);
        // banner_loading is passed as the drawable resource alongside the picture name.
        ThumbnailCache.getInstance(context)
                .displayResource(context,
                        picName,
                        mBannerImg,
                        R.drawable.banner_loading);
    }

    // 1: downloaded, 2: installed, 3: no status shown
    public void setStaus(int status) {
        // Values other than 1, 2 and 3 leave the overlay unchanged.
        switch (status) {
            case 3:
                mProgressFrameLayout.setVisibility(View.GONE);
                mProgressText.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                break;
            case 2:
                // Installed hides the bar, then makes the frame and text visible if they are not
                // already, with the installed text and colour.
                mProgressBar.setVisibility(View.GONE);
                if (mProgressFrameLayout.getVisibility() != VISIBLE) {
                    mProgressFrameLayout.setVisibility(View.VISIBLE);
                }
                if (mProgressText.getVisibility() != VISIBLE) {
                    mProgressText.setVisibility(View.VISIBLE);
                }
                mProgressText.setText(R.string.installed);
                mProgressFrameLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.installed_color));
                break;
            case 1:
                if (mProgressFrameLayout.getVisibility() != VISIBLE) {
                    mProgressFrameLayout.setVisibility(View.VISIBLE);
                }
                if (mProgressText.getVisibility() != VISIBLE) {
                    mProgressText.setVisibility(View.VISIBLE);
                }
                // Downloaded shows the same overlay with its own text and colour, and also hides
                // the bar.
                mProgressText.setText(R.string.downloaded);
                mProgressFrameLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.banner_downloaded_color));
                mProgressBar.setVisibility(View.GONE);
                break;
        }
    }

    public void setProgress(int progress) {
        // Shows the bar on every call but leaves the overlay frame's visibility as it is.
        mProgressBar.setVisibility(View.VISIBLE);
        // ProgressBar clamps the value to its own range.
        mProgressBar.setProgress(progress);
    }
}
