/*
 * Recent-file entry on the home list. It fills its holder with icon, title, date, time, size, a
 * tinted source label and a selection radio button, and opens the file's folder when the source
 * label is tapped. bindWithSelection fetches the home controller and selection model when the
 * context is an ActivityHost and keeps them in fields. onClick uses the stored controller, so
 * in-app navigation only happens once a bind has run. getSourceLabel turns the path into a
 * readable origin for the label.
 */
package com.melsavio.phone.core;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melsavio.filemanager.callback.ActionModeCallback;
import com.melsavio.filemanager.callback.ActivityHost;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.intents.IntentHelper;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.util.ResourceUtils;
import com.melsavio.phone.category.StoragePaths;
import com.melsavio.phone.controller.HomeController;
import com.melsavio.phone.controller.SelectionModel;
import com.melsavio.phone.event.RxBus;
import com.melsavio.phone.event.model.EnabledEvent;
import com.melsavio.phone.support.FileIconBinder;
import com.melsavio.phone.support.RecentFilesHelper;

import java.io.File;

/**
 * 最近查看的文件列表中的一项
 */
public class ProxyRecentFile extends ProxyLocalFile implements View.OnClickListener {

    /**
     * Cached from the ActivityHost on each bind; it stays null when the context is not a host.
     */
    private HomeController navigator;
    private Context context;
    private SelectionModel selectionHelper;
    public long recentTime;

    public ProxyRecentFile(File file, Context context) {
        super(file);
        this.context = context;
        this.selectable = false;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder) {
        bindWithSelection(viewHolder, null);
    }

    public void bindWithSelection(RecyclerView.ViewHolder viewHolder, ActionModeCallback actionModeCallback) {
        ProxyViewHolder holder = (ProxyViewHolder) viewHolder;
        if (context instanceof ActivityHost) {
            navigator = ((ActivityHost) context).getHomeController();
            selectionHelper = ((ActivityHost) context).getSelectionModel();
        }

        // Only the source label listens for clicks; onClick opens the folder the entry sits in.
        holder.mHomeRecentFileComeFrom.setOnClickListener(this);

        FileIconBinder.bindIcon(context, this, holder.mHomeRecentFileIcon, holder.mHomeRecentFileTitle,
                true, true);

        // Non-media access types hide the stroke frame; media types show it again on a recycled
        // holder.
        if (!AppSettings.mediaTypes.contains(getAccessType())) {
            holder.mPhoneHomeRecentFileStroke.setVisibility(View.INVISIBLE);
        } else {
            holder.mPhoneHomeRecentFileStroke.setVisibility(View.VISIBLE);
        }
        // Date and time both come from the file's modification time.
        holder.mHomeRecentFileDate.setText(FileUtils.formatDateSlash(modifiedTime));
        holder.mHomeRecentFileTime.setText(FileUtils.formatTime(modifiedTime));

        // Only the zh_CN locale resolves a source label from the path; every other locale shows
        // the name of the folder the file sits in.
        String comeFrom = DeviceUtils.getLocaleString().equals("zh_CN") ?
                getSourceLabel():
                new File(getTitle()).getName();

        // Finds where the format placeholder starts in the raw pattern, so the colour span covers
        // the inserted source and everything after it. For example, if the first % is at index 3,
        // characters 3 onward are tinted. With no %, the whole text is tinted.
        int codePosition = ResourceUtils.getStringRes(R.string.phone_recent_file_come_from).indexOf("%");
        SpannableStringBuilder style = new SpannableStringBuilder(ResourceUtils.formatStringRes(R.string.phone_recent_file_come_from, comeFrom));
        style.setSpan(new ForegroundColorSpan(ResourceUtils.getColorRes(R.color.color_text_dialog_nodefault_button)),
                codePosition == -1 ? 0 : codePosition, style.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        holder.mHomeRecentFileComeFrom.setText(style);

        holder.mHomeRecentFileSize.setText(FileUtils.formatFileSize(size));


        // Without a callback the radio button's visibility is left alone; with one it follows
        // isEditMenuShown().
        if(actionModeCallback!=null){
            if(actionModeCallback.isEditMenuShown()){
                holder.mPhoneHomeRecentSelectRb.setVisibility(View.VISIBLE);
            }else if(!actionModeCallback.isEditMenuShown()){
                holder.mPhoneHomeRecentSelectRb.setVisibility(View.GONE);
            }

        }

        // The checked state is reset on every bind, so a recycled holder does not keep another
        // entry's selection.
        setRadioChecked(selectionHelper.isItemSelected(this), holder.mPhoneHomeRecentSelectRb);


    }

    /**
     * Builds the source text from the first path segment below the storage root, where i is the
     * slash that ends that segment. With a root of /storage/emulated/0 and a path of
     * /storage/emulated/0/DCIM/a.jpg, the search starts at index 20 and finds the slash at 24, so
     * key is /storage/emulated/0/DCIM. A file directly under the root has no such slash and gets a
     * fixed label.
     */
    private String getSourceLabel() {

        String returnPath = getRealPath();
        int i = returnPath.indexOf("/", AppSettings.storageRoot.length() + 1);
        String afterProccessName;
        if (i == -1) {
            afterProccessName = "内置存储";
        } else {
            String value = null;
            String key = getRealPath().substring(0, i);
            // Inside a known media folder, fixed keywords anywhere in the full path return a fixed
            // label at once and skip the map lookups. The first matching test wins.
            if (StoragePaths.mediaFolderPaths.contains(key)) {
                // 媒体目录下按路径关键字识别来源应用
                if (returnPath.contains("WeiXin") || returnPath.contains("Wechat") || returnPath.contains("MicroMsg")) {
                    return "微信";
                }
                if (returnPath.contains("MobileQQ")) {
                    return "QQ";
                }
                if (returnPath.contains("baidu/video")) {
                    return "百度视频";
                }
                if (returnPath.contains("Screenshot")) {
                    return "截屏";
                }
            }
            // Lookup order is txtScanPaths, then recentFromPaths, then the folder's name.
            value = RecentFilesHelper.txtScanPaths.get(key);
            if (value == null) {
                value = RecentFilesHelper.recentFromPaths.get(key);
                if (value == null) {
                    value = new File(getTitle()).getName();
                }
            }
            afterProccessName = value;
        }
        return afterProccessName;
    }

    @Override
    public int getSpanCount() {
        return 5;
    }


    @Override
    public int getColumnCount() {
        return ResourceUtils.getIntegerRes(R.integer.recent_file_item_numbers);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_recent_file_come_from:
                // The title is used as the folder path to open; an empty title makes the tap do
                // nothing.
                String path = getTitle();
                if (!TextUtils.isEmpty(path)) {
                    // When the plugin flag is on, the path goes to the main activity as a Uri.
                    // Otherwise an EnabledEvent(true) is posted on the bus and the cached
                    // controller switches to the folder; nothing happens if no bind has cached a
                    // controller.
                    if (DeviceUtils.isPluginEnabled()) {
                        IntentHelper.openMainActivityWithUri(context, Uri.parse(path));
                    } else {
                        if (navigator != null) {
                            RxBus.getInstance().post(new EnabledEvent(true));
                            navigator.setCurrentItem(FileItem.fromPath(path), true);
                        }
                    }
                }
                break;
        }
    }

    public void setRadioChecked(boolean isSelected, RadioButton mPhoneHomeRecentSelectRb) {


        if (isSelected) {
            mPhoneHomeRecentSelectRb.setChecked(true);
        } else {
            mPhoneHomeRecentSelectRb.setChecked(false);
        }
    }

    public static class ProxyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.home_recent_file_icon)
        ImageView mHomeRecentFileIcon;
        @BindView(R.id.home_recent_file_title)
        TextView mHomeRecentFileTitle;
        @BindView(R.id.home_recent_file_date)
        TextView mHomeRecentFileDate;
        @BindView(R.id.home_recent_file_time)
        TextView mHomeRecentFileTime;
        @BindView(R.id.home_recent_file_size)
        TextView mHomeRecentFileSize;
        @BindView(R.id.home_recent_file_come_from)
        TextView mHomeRecentFileComeFrom;
        @BindView(R.id.phone_home_recent_file_stroke)
        FrameLayout mPhoneHomeRecentFileStroke;
        @BindView(R.id.phone_home_recent_select_rb)
        RadioButton mPhoneHomeRecentSelectRb;

        public ProxyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }


    /**
     * Two recent entries are equal only when they are the same class, the parent equality holds,
     * and this file's absolute path equals the other entry's fullPath. Comparisons with any other
     * kind of object fall back to the parent equality.
     */
    @Override
    public boolean equals(Object obj) {
        if (this instanceof ProxyRecentFile && obj instanceof ProxyRecentFile) {
            if (this == obj)
                return true;
            if (obj == null || getClass() != obj.getClass())
                return false;
            if (!super.equals(obj))
                return false;
            ProxyRecentFile other = (ProxyRecentFile) obj;

            if (file.getAbsolutePath() != null) {
                return file.getAbsolutePath().equals(other.fullPath);
            } else {
                if(other.file.getAbsolutePath() == null){
                    return true;
                }else{
                    return false;
                }
            }
        } else {
            return super.equals(obj);
        }

    }
}
