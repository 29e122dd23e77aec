/*
 * Storage-device entries for the device grid. Each constructor marks the item dirty and not
 * movable. createView inflates a device tile and fills its icon, name, space text and usage bar
 * from FileUtils.getStorageStats, and onBindView then recolors the two text fields. MyDevice
 * extends this class and gets the capacity-only text.
 */
package com.melsavio.filemanager.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.DirSpaceInfo;
import com.melsavio.filemanager.params.StoragePath;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.util.ResourceUtils;

import java.io.File;
import java.util.List;

public class DeviceFile extends ProxyLocalFile {
    public DeviceFile(File file) {
        super(file);
        this.dirty = true;
        this.canMove = false;
    }

    public DeviceFile(File file, StoragePath storagePath) {
        super(file, storagePath);
        this.dirty = true;
        this.canMove = false;

        // A description starting with "/storage/disk" swaps in the hard-disk icon and shows the
        // raw storage path as the name.
        if (storagePath.description.startsWith("/storage/disk")) {
            iconRes = ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("harddisk_normal"));
            this.name = storagePath.path;
        }
    }

    @Override
    public View createView(Context context, LayoutInflater inflater, ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.device_grid_item, viewGroup, false);
        ((ImageView) view.findViewById(R.id.device_icon)).setImageResource(iconRes);
        TextView textView = (TextView) view.findViewById(R.id.device_name);
        textView.setText(name);
        DirSpaceInfo dirSpaceInfo = FileUtils.getStorageStats((List) null, (FileItem) this);

        // MyDevice shows only its capacity; every other device shows free and total size.
        if (this instanceof MyDevice) {
            ((TextView) view.findViewById(R.id.device_desc)).setText(context.getString(R.string.space_for_device, FileUtils.formatFileSize(dirSpaceInfo.capacity)));
        } else {
            ((TextView) view.findViewById(R.id.device_desc)).setText(context.getString(R.string.space_status, FileUtils.formatFileSize(dirSpaceInfo.freeSize), FileUtils.formatFileSize(dirSpaceInfo.totalSize)));
        }

        int progress = 0;

        // The zero check avoids division by zero and leaves the bar empty. Used space is
        // multiplied by 100 before dividing so integer division keeps the percentage: total 64 and
        // free 16 give 48 * 100 / 64 = 75.
        if (dirSpaceInfo.totalSize != 0) {
            progress = (int) ((dirSpaceInfo.totalSize - dirSpaceInfo.freeSize) * 100 / dirSpaceInfo.totalSize);
        }

        ((ProgressBar) view.findViewById(R.id.progress_bar)).setProgress(progress);

        view.setTag("device");
        return view;
    }

    @Override
    public void onBindView(View view, Context context) {
        ((TextView) view.findViewById(R.id.device_name)).setTextColor(context.getResources().getColor(R.color.color_white_bg));
        ((TextView) view.findViewById(R.id.device_desc)).setTextColor(context.getResources().getColor(R.color.color_white_bg));
    }
}
