/*
 * Represents one file-sharing entry on the phone home screen, in send mode when launchType is 1
 * and in receive mode when it is 0. open records a home-click statistic for those two modes and
 * then starts FileShareActivity. It passes launchType as the LAUNCH_TYPE extra, so that activity
 * receives the mode. bindViewHolder picks the matching icon and label.
 */
package com.melsavio.phone.core;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melsavio.filemanager.activities.FileShareActivity;
import com.melsavio.filemanager.callback.ActivityListener;
import com.melsavio.filemanager.core.BaseFile;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.EventStatistics;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.util.ResourceUtils;

public class ProxyFileShare extends BaseFile {
    /**
     * Any value other than 0 or 1 records no statistic and binds nothing, but open still starts
     * FileShareActivity with that value.
     */
    int launchType;

    public ProxyFileShare(int launchType) {
        this.launchType = launchType;
        enabled=false;
    }
    @Override
    public void open(Activity activity, ActivityListener listener) throws Exception {
        if(launchType== 1){
            EventStatistics.recordHomeClick("PhoneFileSend");
        }else if(launchType== 0){
            EventStatistics.recordHomeClick("PhoneClickFileReceive");
        }
        Intent intent=new Intent(activity, FileShareActivity.class);
        intent.putExtra("LAUNCH_TYPE",launchType);
        activity.startActivity(intent);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder baseHolder) {
        ProxyViewHolder proxyViewHolder = (ProxyViewHolder) baseHolder;
        if (launchType == 1) {
            // The send icon is looked up by name with a size suffix, while the receive icon below
            // is a fixed drawable resource.
            proxyViewHolder.mPhoneHomeFileShareIcon.setImageResource(ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("icon_send")));
            proxyViewHolder.mPhoneHomeFileShareLabel.setText(ResourceUtils.getStringRes(R.string.share_file_send));
        } else if (launchType == 0) {
            proxyViewHolder.mPhoneHomeFileShareIcon.setImageResource(R.drawable.icon_inbox);
            proxyViewHolder.mPhoneHomeFileShareLabel.setText(ResourceUtils.getStringRes(R.string.share_file_receive));
        }
    }

    @Override
    public int getSpanCount() {
        return 2;
    }

    @Override
    public int getColumnCount() {
        return ResourceUtils.getIntegerRes(R.integer.file_share_item_numbers);
    }

    /**
     * ButterKnife.bind fills both views from itemView through the generated binder.
     */
    public static class ProxyViewHolder extends RecyclerView.ViewHolder  {
        @BindView(R.id.phone_home_file_share_icon)
        ImageView mPhoneHomeFileShareIcon;
        @BindView(R.id.phone_home_file_share_label)
        TextView mPhoneHomeFileShareLabel;

        public ProxyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }
    }
}
