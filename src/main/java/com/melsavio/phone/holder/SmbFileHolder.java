/*
 * Shows one network-share entry as a clickable row and opens it on tap. bindDetail resets the
 * colors and ignores items that are not NetworkFile. It then either shows the row with icon, name
 * and path, or collapses it to zero size when iconsAllowed is false. The item is stored as the
 * row's tag, and onClick reads it back and opens it through the constructor's context, cast to
 * MainActivity, and its callback.
 */
package com.melsavio.phone.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.callback.ActionModeCallback;
import com.melsavio.filemanager.callback.ActivityListener;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.NetworkFile;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.phone.controller.SelectionModel;
import com.melsavio.phone.support.FileIconBinder;

public class SmbFileHolder extends BaseFileHolder implements View.OnClickListener {
    @BindView(R.id.smb_child_icon)
    ImageView mSmbChildIcon;
    @BindView(R.id.smb_chile_name)
    TextView mSmbChileName;
    @BindView(R.id.smb_chile_addr)
    TextView mSmbChileAddr;
    /**
     * Used only by onClick, which casts it to MainActivity.
     */
    private Context context;
    /**
     * Handed to FileItem.open on click. bindDetail's own callback parameter shadows this field and
     * is not stored.
     */
    private ActivityListener callback;

    public SmbFileHolder(View itemView, Context context, ActivityListener callback) {
        super(itemView);
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void bindDetail(Context context, FileItem item, ActionModeCallback actionModeCallback
            , final ActivityListener callback, SelectionModel multiSelectData, boolean iconsAllowed) {
        // The row's current RecyclerView params are changed in place and set back in both
        // branches.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        mSmbChileName.setTextColor(context.getResources().getColorStateList(R.color
                .tv_content_title_text_selector));
        mSmbChileAddr.setTextColor(context.getResources().getColorStateList(R.color
                .tv_content_text_selector));
        // Non-network items return once the colors are set, leaving size, visibility and click
        // handling as they were.
        if (!(item instanceof NetworkFile)) {
            return;
        }
        if (iconsAllowed) {
            // Restores full size and visibility, because a recycled row may have been collapsed by
            // the else branch.
            params.height = RecyclerView.LayoutParams.WRAP_CONTENT;
            params.width = RecyclerView.LayoutParams.MATCH_PARENT;
            itemView.setLayoutParams(params);
            itemView.setVisibility(View.VISIBLE);
            itemView.setOnClickListener(this);
            itemView.setTag(item);
            // bindIcon also receives the name view, and the text it leaves there is checked next.
            FileIconBinder.bindIcon(context, item, mSmbChildIcon, mSmbChileName, false, false);
            // With an empty name, the full path moves into the name line and the address line is
            // blanked. Otherwise the path shows as the address under the name.
            if(TextUtils.isEmpty(mSmbChileName.getText())){
                mSmbChileName.setText(item.getFullPath());
                mSmbChileAddr.setText("");
            }else {
                mSmbChileAddr.setText(item.getFullPath());
            }
        } else {
            // Collapse the row when hidden
            params.height = 0;
            params.width = 0;
            itemView.setLayoutParams(params);
            // Both zero size and GONE are applied, so the hidden row takes no space.
            itemView.setVisibility(View.GONE);
        }


    }

    @Override
    public void onClick(View v) {
        // Only rows shown by bindDetail get this listener and a FileItem tag.
        FileItem file = (FileItem) v.getTag();
        // Any exception while opening, including a context that is not a MainActivity, is caught
        // and only printed, so the tap has no visible effect.
        try {
            file.open(((MainActivity) context), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
