/*
 * Root entry for cloud storage, with path "#2". Its children are one CloudTypeFolder for each
 * value in AppSettings.defaultSortOrder, followed by a CloudUserFile for each signed-in session of
 * type 2. Opening it asks the listener to make it the current item. On the TV home screen it is a
 * tile with a fixed icon and label, and on the phone it fills a ProxyLocalFile holder.
 */
package com.melsavio.filemanager.core;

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
import com.melsavio.filemanager.cloud.CloudAccountManager;
import com.melsavio.filemanager.cloud.cloud360.model.Session;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.util.ResourceUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CloudRootFolder extends BaseFile {

    /**
     * The entry is neither readable nor visible, and rename, copy and compress are turned off.
     * iconResSmall is the icon that bindViewHolder shows.
     */
    public CloudRootFolder(){
        existing = true;
        directory = true;
        readable = false;
        writable = false;
        visible = false;
        name = ResourceUtils.getStringRes(R.string.cloud);
        iconResSmall = ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix(
                "icon_mobile_cloud"));
        fullPath = "#2";
        uri = fullPath;
        showThumbnail = false;
        canRename = false;
        canCopy = false;
        canCompress = false;
    }

    @Override
    public List<FileItem> listChildren(boolean showHidden) throws Exception {
        List<FileItem> children = new ArrayList<FileItem>();
        // Provider folders come first, in the configured order, and do not depend on any session
        // being signed in.
        for (int cloudType: AppSettings.defaultSortOrder){
            children.add(new CloudTypeFolder(cloudType));
        }
        CloudAccountManager.getInstance();
        Collection<Session> sessions =  CloudAccountManager.getSessions();
        // When there are no sessions the list holds only the provider folders; sessions of any
        // type other than 2 are skipped.
        if (sessions != null) {
            // Only sessions of cloud type 2 get their own entry
            for (Session session:sessions) {
                switch (session.type) {
                    case 2:
                        CloudUserFile item = new CloudUserFile(session);
                        children.add(item);
                        break;
                }
            }
        }
        return children;
    }

    /**
     * The holder must be a ProxyLocalFile.ProxyViewHolder. The progress bar is made INVISIBLE, so
     * it keeps its space, while the space text is made GONE and takes none.
     */
    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        ProxyLocalFile.ProxyViewHolder itemViewHolder = (ProxyLocalFile.ProxyViewHolder) holder;
        itemViewHolder.mHomeDirsItemProgress.setVisibility(View.INVISIBLE);
        itemViewHolder.mHoneDirsItemSpace.setVisibility(View.GONE);
        itemViewHolder.mHomeDirsItemIcon.setImageResource(iconResSmall);
        itemViewHolder.mHomeDiesItemLabel.setText(name);
    }

    @Override
    public int getSpanCount() {
        return 0;
    }

    @Override
    public int getColumnCount() {
        return ResourceUtils.getIntegerRes(R.integer.dirs_item_numbers);
    }

    /**
     * Launches nothing; it passes this folder to listener.setCurrentItem with true so the caller
     * shows its children.
     */
    @Override
    public void open(Activity activity, ActivityListener listener) throws Exception{
        listener.setCurrentItem(this, true);
    }

    @Override
    public int getItemType() {
        return 2;
    }

    /**
     * The TV tile uses fixed drawables and the cloud string instead of name and iconResSmall.
     * Clicks go to this item, and the focus tag is "#2".
     */
    @Override
    public View createViewHolder(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.tv_home_other_item, parent, false);
        view.setOnClickListener(this);
        ImageView icon = (ImageView) view.findViewById(R.id.tv_home_other_icon);
        TextView label = (TextView) view.findViewById(R.id.tv_home_other_label);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.tv_home_other_item_layout);
        layout.setBackgroundResource(R.drawable.tv_home_other_2);
        icon.setImageResource(R.drawable.tv_home_cloud);
        label.setText(R.string.cloud);
        view.setTag(R.id.tv_home_child_view_last_focus_tag, getFullPath());
        return view;

    }
}
