/*
 * Shares the app's own installed package over Bluetooth from an invitation screen. A click on the
 * share button checks the default Bluetooth adapter. If the adapter is missing or already on,
 * sendOwnApk builds an ACTION_SEND intent for the package file and aims it at a Bluetooth-like
 * share target. Otherwise the system enable dialog is shown, and onActivityResult retries the send
 * when the user agrees or shows a toast when they decline. Failures surface as a toast or an error
 * dialog rather than as an exception.
 */
package com.melsavio.phone.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;

import com.melsavio.filemanager.error.ShareException;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.ErrorHandler;

import java.io.File;
import java.util.List;

/**
 * 隔空传物邀请二维码界面
 */

public class FragmentFileShareInvitation extends BaseFragment2 implements View.OnClickListener {

    @BindView(R.id.share_by_bluetooth)
    Button mShareByBluetooth;
    @BindView(R.id.code_to_skan)
    ImageView mCodeToSkan;

    BluetoothAdapter bluetoothAdapter;
    private Context context;

    @Override
    protected void initViews() {
        mShareByBluetooth.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for sendOwnApk, which needs a Context for FileProvider and the package manager.
        this.context = context;
    }

    @Override
    protected int getTitle() {
        return R.layout.layout_fragment_file_share_invitation;
    }

    @Override
    public void onClick(View view) {
        // A null adapter means the device has no Bluetooth; the send is still attempted, and the
        // choice of target is left to the resolution in sendOwnApk.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null || bluetoothAdapter.isEnabled()) {
            sendOwnApk();
        } else {
            requestBluetoothEnable();
        }
    }

    private void requestBluetoothEnable() {
        // Checked again so that no request is made if Bluetooth came on between the click and this
        // call; onClick only gets here with a non-null adapter.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            try {
                startActivityForResult(intent, 45);
            } catch (ActivityNotFoundException e) {
                ShareException exception = new ShareException(getString(R.string.error_need_bluetooth),
                        getString(R.string.error_enable_bluetooth), 3);
                ErrorHandler.showError(getContext(), exception);
            }
        }

    }

    private void sendOwnApk() {
        try {
            // getPackageResourcePath is the path of this app's own installed package file, and
            // that file is what gets shared.
            File file = new File(context.getApplicationContext().getPackageResourcePath());
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("*/*");
            // From N on a FileProvider content URI is used, and every activity matching the intent
            // gets read and write access to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = FileProvider.getUriForFile(context, "com.melsavio.filemanager.FileProvider", file);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            // Picks the first resolved activity whose process name contains bluetooth, or equals
            // one fixed share process name, and pins the intent to its package. With no match the
            // intent stays open, and startActivity leaves the choice to the system.
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (list != null) {
                for (ResolveInfo info : list) {
                    if (info.activityInfo.processName.contains("bluetooth") ||
                            info.activityInfo.processName.equals("com.meizu.share")) {
                        intent.setPackage(info.activityInfo.packageName);
                        break;
                    }
                }
            }
            startActivity(intent);
        } catch (Exception e) {
            ErrorHandler.logException(e);
            Toast.makeText(getContext(),R.string.not_allow_open_blooth,Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 45 is the request code used in requestBluetoothEnable; on success the send is retried.
        if (requestCode == 45) {
            // A result other than OK or CANCELED is ignored.
            if (resultCode == Activity.RESULT_OK) {
                sendOwnApk();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(getContext(),R.string.not_allow_open_blooth,Toast.LENGTH_SHORT).show();
            }
        }

    }
}
