/*
 * Shows one SMB entry as a row with an icon, a name and a location, and sizes its two columns from
 * the SMB root fragment. bindExtra does the work for each item, but it handles only NetworkFile
 * items. An item not flagged isLast is collapsed to zero size and hidden. For a shown row,
 * FileIconBinder fills the icon and possibly the name, and the full path then fills whichever text
 * view is left. The column layout params are copied from the fragment passed to
 * setSmbRootFragment, which must be set before binding for the widths to apply.
 */
package com.melsavio.phone.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.melsavio.filemanager.callback.PathNavigator;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.NetworkFile;
import com.melsavio.filemanager.fragments.FragmentSmbRoot;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.phone.support.FileIconBinder;

public class ClassicalSmbFileHolder extends BaseFileHolder {
    @BindView(R.id.icon)
    ImageView mIcon;
    @BindView(R.id.classical_smb_name)
    TextView mClassicalSmbName;
    @BindView(R.id.file_name_container)
    LinearLayout mFileNameContainer;
    @BindView(R.id.classical_smb_location)
    TextView mClassicalSmbLocation;
    @BindView(R.id.file_item_layout)
    LinearLayout mFileItemLayout;
    @BindView(R.id.file_item_root)
    LinearLayout mFileItemRoot;

    private FileItem fileItem;
    private FragmentSmbRoot smbRootFragment;
    private PathNavigator displayOptions;
    private Context context;

    /**
     * Without this call the fragment stays null, and bindExtra then leaves both column views with
     * the layout params they were inflated with.
     */
    public void setSmbRootFragment(FragmentSmbRoot smbRootFragment) {
        this.smbRootFragment = smbRootFragment;
    }

    public ClassicalSmbFileHolder(View view, Context context) {
        super(view);
        this.context = context;
    }

    @Override
    public void bindExtra(Context context, FileItem fileInfo, PathNavigator displayOptions, boolean isLast) {
        this.displayOptions = displayOptions;
        this.fileItem = fileInfo;
        // These params are edited in place and then written back with setLayoutParams, which is
        // what makes the new size take effect.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();

        // Colour state lists are set on every bind, for every item type, because the row view is
        // reused for other items.
        mClassicalSmbName.setTextColor(context.getResources().getColorStateList(R.color.tv_content_title_text_selector));
        mClassicalSmbLocation.setTextColor(context.getResources().getColorStateList(R.color.tv_content_text_selector));

        // Other item types get only the text colours, so their size, visibility, tag and texts
        // keep whatever the reused view last had.
        if (fileInfo instanceof NetworkFile) {
            // A row is shown only when isLast is true. For example, a NetworkFile bound with
            // isLast false gets width 0, height 0 and GONE, so it takes no space in the list.
            if (isLast) {
                // Size and visibility are restored here because a reused row may still carry the
                // zero size and GONE state from an earlier item.
                layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
                itemView.setLayoutParams(layoutParams);
                itemView.setVisibility(View.VISIBLE);
                // The item itself is stored as the view's tag, so code that holds only the view
                // can get the item back.
                itemView.setTag(fileInfo);
                FileIconBinder.bindIcon(context, fileInfo, mIcon, mClassicalSmbName, false, false);
                // bindIcon may fill the name view. If it leaves it empty, the full path becomes
                // the name and the location view is cleared.
                if (TextUtils.isEmpty(mClassicalSmbName.getText())) {
                    mClassicalSmbName.setText(fileInfo.getFullPath());
                    mClassicalSmbLocation.setText("");
                } else {
                    mClassicalSmbLocation.setText(fileInfo.getFullPath());
                }
                // Column widths are chosen in this order: the dragged widths once the dragged name
                // width is positive, then the saved widths unless the fragment reports a wide
                // layout, then the fixed and flex pair.
                if (smbRootFragment != null && smbRootFragment.nameDragParams.width > 0) {
                    mFileNameContainer.setLayoutParams(smbRootFragment.nameDragParams);
                    mClassicalSmbLocation.setLayoutParams(smbRootFragment.netDragParams);
                } else if (smbRootFragment != null && !smbRootFragment.isWideLayout()) {
                    mFileNameContainer.setLayoutParams(smbRootFragment.nameParamsSaved);
                    mClassicalSmbLocation.setLayoutParams(smbRootFragment.netParamsSaved);
                } else if (smbRootFragment != null) {
                    mFileNameContainer.setLayoutParams(smbRootFragment.nameFixedParams);
                    mClassicalSmbLocation.setLayoutParams(smbRootFragment.netFlexParams);
                }
            } else {
                layoutParams.height = 0;
                layoutParams.width = 0;
                itemView.setLayoutParams(layoutParams);
                itemView.setVisibility(View.GONE);
            }
        }
    }
}
