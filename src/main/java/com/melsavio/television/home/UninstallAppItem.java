/*
 * A home tile and pseudo-folder ("#2") whose children are the installed non-system apps other than
 * this one, each wrapped as a CloudItem. open makes this item the current item through the
 * activity listener instead of launching anything, and listing its children queries the package
 * manager. The tile uses the shared other-item layout with the delete icon and background, and the
 * item itself handles clicks.
 */
package com.melsavio.television.home;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.callback.ActivityListener;
import com.melsavio.filemanager.core.BaseFile;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class UninstallAppItem extends BaseFile {

    public UninstallAppItem() {
        existing = true;
        directory = true;
        readable = false;
        writable = false;
        visible = false;
        name = ResourceUtils.getStringRes(R.string.uninstall_application);

        iconResSmall = ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("icon_mobile_cloud"));
        fullPath = "#2";
        this.uri = fullPath;
        showThumbnail = false;
        canRename = false;
        canCopy = false;
        hidden = false;
    }

    @Override
    public int getItemType() {
        return 2;
    }

    @Override
    public View createViewHolder(final Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.tv_home_other_item, parent, false);
        view.setOnClickListener(this);
        ImageView icon = (ImageView) view.findViewById(R.id.tv_home_other_icon);
        TextView label = (TextView) view.findViewById(R.id.tv_home_other_label);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.tv_home_other_item_layout);
        layout.setBackgroundResource(R.drawable.tv_home_other_2);
        icon.setImageResource(R.drawable.tv_home_delete);
        label.setText(R.string.uninstall_application);
        view.setTag(R.id.tv_home_child_view_last_focus_tag, getFullPath());
        return view;
    }

    @Override
    public void open(Activity activity, ActivityListener activityListener) throws Exception {
        activityListener.setCurrentItem(this, true);
    }

    @Override
    public List<FileItem> listChildren(boolean showHiddenFiles) throws Exception {
        List<FileItem> clouditems = new ArrayList<>();
        PackageManager package1 = FileManagerApplication.getInstance().getPackageManager();
        // Flags of 0 ask for basic package info only; the applicationInfo used below is part of
        // that.
        List<PackageInfo> packageInfo = package1.getInstalledPackages(0);
        for (int i = 0; i < packageInfo.size(); i++) {
            PackageInfo pak = (PackageInfo) packageInfo.get(i);
            // Packages carrying FLAG_SYSTEM are skipped; updated system apps keep that flag, so
            // they are skipped too.
            if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                //如果非系统程序且不是本应用，则添加到列表
                if (!pak.packageName.equals(FileManagerApplication.getInstance().getPackageName())) {
                    // The label and icon are loaded for each app here, so the cost of listing
                    // grows with the number of user apps installed.
                    CloudItem cloudItem = new CloudItem(pak.packageName, pak.applicationInfo.loadLabel(package1).toString(), pak.applicationInfo.loadIcon(package1));
                    clouditems.add(cloudItem);
                }
            }
        }
        return clouditems;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder commonHolder) {
    }

    @Override
    public int getSpanCount() {
        return 0;
    }

    @Override
    public int getColumnCount() {
        // Read from the dirs_item_numbers integer resource on each call.
        return ResourceUtils.getIntegerRes(R.integer.dirs_item_numbers);

    }
}
