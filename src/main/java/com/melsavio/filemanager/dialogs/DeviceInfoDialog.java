/*
 * Shows device details collected by DeviceUtils, namely CPU with OS, storage, resolution and
 * density. It also builds a plain-text copy of the same details in info. The class is its own
 * click listener: the positive button closes the dialog and the copy button puts info on the
 * clipboard. Which rows appear, both on screen and in the copied text, depends on the SDK level
 * and the channel check.
 */
package com.melsavio.filemanager.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.ChannelUtils;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.DialogUtils;
import com.melsavio.filemanager.util.EventStatistics;
import com.melsavio.filemanager.util.ResourceUtils;

public class DeviceInfoDialog implements View.OnClickListener {
    private Dialog dialog;
    private Context context;
    private Button positiveButton;
    private Button copyButton;
    /**
     * Clipboard text built once in the constructor as label-plus-value lines, each ending in a
     * newline.
     */
    private String info;

    @SuppressLint("InflateParams")
    public DeviceInfoDialog(Context context) {
        this.context = context;
        dialog = DialogUtils.createDialogWithLayoutAndTitle(
                this.context, R.layout.dialog_device_info, context.getString(R.string.device_info));

        View decorView = dialog.getWindow().getDecorView();
        DeviceUtils.DeviceInfo deviceInfo = DeviceUtils.collectDeviceInfo(context);
        ((TextView) decorView.findViewById(R.id.cpu_value)).setText(deviceInfo.cpuInfo + " " + deviceInfo.osInfo);
        ((TextView) decorView.findViewById(R.id.mem_value)).setText(deviceInfo.storageInfo);
        ((TextView) decorView.findViewById(R.id.resolution_value)).setText(deviceInfo.resolution);
        ((TextView) decorView.findViewById(R.id.density_value)).setText(deviceInfo.densityDpi);

        int[] idList = {R.id.cpu, R.id.mem, R.id.resolution, R.id.density};
        Resources resources = context.getResources();
        // The CPU/OS and storage lines are always included; the remaining lines depend on the
        // branch below.
        info = resources.getString(R.string.cpu_label) + deviceInfo.cpuInfo + " " + deviceInfo.osInfo + "\n"
                + resources.getString(R.string.mem_label) + deviceInfo.storageInfo + "\n";

        // Above API 23, or when the channel check passes, the resolution row is hidden and only a
        // density line is added. Otherwise both resolution and density lines are added. For
        // example, SDK 24 yields three lines: CPU, storage and density.
        if (Build.VERSION.SDK_INT > 23 || ChannelUtils.isLenovoChannel()) {
            info = info + resources.getString(R.string.density_label) + deviceInfo.densityDpi + "\n";
            decorView.findViewById(R.id.resolution).setVisibility(View.GONE);
            decorView.findViewById(R.id.resolution_value).setVisibility(View.GONE);
        } else {
            info = info + resources.getString(R.string.resolution_lable) + deviceInfo.resolution + "\n"
                    + resources.getString(R.string.density_label) + deviceInfo.densityDpi + "\n";
        }
        positiveButton = (Button) decorView.findViewById(R.id.property_positive);
        copyButton = (Button) decorView.findViewById(R.id.property_copy);
        positiveButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        // Equalizes the label widths listed in idList.
        ResourceUtils.equalizeWidths(decorView, idList, true);

        if (Build.VERSION.SDK_INT <= 23 && ChannelUtils.isLenovoChannel()) {
        }
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
            // Records a statistics event each time the dialog is actually shown.
            EventStatistics.recordClickEvent("ClassicalShowDeviceInfo");
            DeviceUtils.postFocusFromTouch(positiveButton);
        }
    }


    @Override
    public void onClick(View view) {
        // Dispatches by view id; clicks from any other id are ignored.
        switch (view.getId()) {
            case R.id.property_positive:
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            case R.id.property_copy:
                copyInfo();
                break;
            default:
                break;
        }
    }

    private void copyInfo() {
        ClipboardManager cm = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the whole info text with a null label, then confirms with a toast.
        ClipData cd = ClipData.newPlainText(null, info);
        cm.setPrimaryClip(cd);
        Toast.makeText(context,
                context.getResources().getString(R.string.copy_info_success),
                Toast.LENGTH_SHORT).show();
    }
}
