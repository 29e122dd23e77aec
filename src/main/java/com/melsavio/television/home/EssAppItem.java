/*
 * A home-screen tile that opens EssAppActivity. The constructor marks it as an existing, read-only
 * directory with visible set false, named by the ess_app string. getItemType returns 3, and
 * createViewHolder inflates the three-item layout, hides its label and count views, and shows the
 * name in the label that has no count. A click on the tile's inner layout reaches onClick, which
 * starts the activity from the application context.
 */
package com.melsavio.television.home;

import android.content.Intent;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.core.BaseFile;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.util.ResourceUtils;
import com.melsavio.television.essapp.EssAppActivity;

public class EssAppItem extends BaseFile {

    public EssAppItem() {
        existing = true;
        directory = true;
        readable = false;
        writable = false;
        visible = false;
        name = FileManagerApplication.getInstance().getString(R.string.ess_app);

        iconResSmall = ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("icon_mobile_cloud"));
        fullPath = "FileSystemObject";
        this.uri = fullPath;
        showThumbnail = false;
        canRename = false;
        canCopy = false;
        hidden = false;
    }

    @Override
    public int getItemType() {
        return 3;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(FileManagerApplication.getInstance(), EssAppActivity.class);
        // NEW_TASK is needed because startActivity is called on the application context rather
        // than on an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FileManagerApplication.getInstance().startActivity(intent);
    }

    @Override
    public View createViewHolder(final Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.tv_home_three_item_layout, parent, false);
        RelativeLayout tv_three_item_layout = (RelativeLayout) view.findViewById(R.id.tv_three_item_layout);
        // The listener sits on the inner RelativeLayout, not on the inflated root, so only clicks
        // that land on that layout open the screen.
        tv_three_item_layout.setOnClickListener(this);
        tv_three_item_layout.setBackgroundResource(R.drawable.three_item_tv_ess_app_bak);
        // The label and count pair is hidden, so the tile shows its name through the no-count
        // label below.
        view.findViewById(R.id.tv_three_item_label).setVisibility(View.GONE);
        view.findViewById(R.id.tv_three_item_number).setVisibility(View.GONE);

        TextView tvLabel = (TextView) view.findViewById(R.id.tv_three_item_label_without_num);
        tvLabel.setVisibility(View.VISIBLE);
        tvLabel.setText(name);
        return view;
    }

}
