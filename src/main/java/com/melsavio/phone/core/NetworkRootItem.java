package com.melsavio.phone.core;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.filemanager.callback.ActivityListener;
import com.melsavio.filemanager.core.BaseFile;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class NetworkRootItem  extends BaseFile{

    public NetworkRootItem(){
        loading = true;
        readable = false;
        writable = false;
        // These copy readable after it is set, so both end up false.
        sortable = readable;
        searchable = readable;
        fullPath = "smb://";
        uri = fullPath;
        canRename = false;
        canDelete = false;
        canCopy = false;
        directory = true;
        existing = true;
        // name and label share the same localized string.
        name = label = ResourceUtils.getStringRes(R.string.browse_net);
        iconResSmall = ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("icon_mobile_net"));
        remote = true;
        canShare = false;
    }


    @Override
    public List<FileItem> listChildren(boolean showHidden) throws Exception {
        // A new empty list on every call; no network content is loaded here.
        return new ArrayList<>();
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        // The holder must be a ProxyLocalFile.ProxyViewHolder, or this cast throws
        // ClassCastException.
        ProxyLocalFile.ProxyViewHolder viewHolder = (ProxyLocalFile.ProxyViewHolder) holder;
        viewHolder.mHomeDirsItemProgress.setVisibility(View.GONE);
        viewHolder.mHoneDirsItemSpace.setVisibility(View.GONE);
        viewHolder.mHomeDirsItemIcon.setImageResource(iconResSmall);
        viewHolder.mHomeDiesItemLabel.setText(label);
    }
    @Override
    public void open(Activity activity, ActivityListener listener) throws Exception {
        listener.setCurrentItem(this, true);
    }

    public static boolean isSmbRootPath(String path){
        return "smb:////".equals(path) || "smb://".equals(path);
    }

    @Override
    public View createViewHolder(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.tv_home_other_item, parent, false);
        // Clicks on the inflated view go to this item.
        view.setOnClickListener(this);
        ImageView homeOtherIcon = (ImageView) view.findViewById(R.id.tv_home_other_icon);
        TextView homeOtherLabel = (TextView) view.findViewById(R.id.tv_home_other_label);
        LinearLayout itemLayout = (LinearLayout) view.findViewById(R.id.tv_home_other_item_layout);
        itemLayout.setBackgroundResource(R.drawable.tv_home_other_1);
        homeOtherIcon.setImageResource(R.drawable.tv_home_network);
        homeOtherLabel.setText(R.string.browse_net);

        view.setTag(R.id.tv_home_child_view_last_focus_tag, getFullPath());
        return view;
    }

    @Override
    public int getSpanCount() {
        return 0;
    }

    @Override
    public int getColumnCount() {
        return ResourceUtils.getIntegerRes(R.integer.dirs_item_numbers);
    }

    @Override
    public int getItemType() {
        return 2;
    }

    @Override
    public int getViewType() {
        // Returns a menu resource id as the view type.
        return R.menu.network_root_menu;
    }
}
