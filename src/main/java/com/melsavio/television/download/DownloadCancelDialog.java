/*
 * Shows a TV confirmation dialog that asks whether to cancel one app's download, with the app's
 * icon and name filled in. The constructor does all view lookup and wiring, so callers only need
 * to call show() afterwards. Clicking the positive button passes the app to the
 * OnCancelDownloadListener, and any handled click closes the dialog.
 */
package com.melsavio.television.download;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.thumbnail.ThumbnailCache;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.television.essapp.EssAppModel.EssApp;

public class DownloadCancelDialog implements View.OnFocusChangeListener,
        View.OnClickListener {

    /**
     * Callback run when the user confirms; it receives the same EssApp the dialog was built with.
     */
    public interface OnCancelDownloadListener {
        void cancelDownload(EssApp app);
    }

    private Context context;
    private Dialog dialog;
    private Button positiveButton, cancelButton;
    private ImageView appIcon;
    private TextView appName;
    private EssApp app;

    private OnCancelDownloadListener listener;

    @SuppressLint("InflateParams")
    public DownloadCancelDialog(Context context, EssApp app, OnCancelDownloadListener lis) {
        this.context = context;
        dialog = new Dialog(context, R.style.tv_dialog_style);
        dialog.setContentView(R.layout.tv_dialog_tips);

        positiveButton = (Button) dialog.findViewById(R.id.positive);
        cancelButton = (Button) dialog.findViewById(R.id.cancel);

        appIcon = (ImageView) dialog.findViewById(R.id.app_icon);
        appName = (TextView) dialog.findViewById(R.id.app_name);

        positiveButton.setOnFocusChangeListener(this);
        cancelButton.setOnFocusChangeListener(this);

        positiveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        this.app = app;
        // The icon's tag holds the logo URL before the thumbnail cache is asked to fill the icon,
        // with app_loading as the placeholder image.
        appIcon.setTag(this.app.logo_url);
        appName.setText(app.name);

        ThumbnailCache.getInstance(context).displayResource(context, this.app.logo_url,
                appIcon, R.drawable.app_loading);

        TextView titleView = (TextView) dialog.findViewById(R.id.tips_text);
        titleView.setText(R.string.is_cancel_download);

        listener = lis;

        DeviceUtils.postFocus(cancelButton);
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the positive button reaches the listener; the cancel button, or any other view
        // routed here, falls through to the dismiss below.
        switch (v.getId()) {
            case R.id.positive:
                listener.cancelDownload(app);
                break;
            default:
                break;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
