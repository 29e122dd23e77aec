/*
 * Fills a compact file row showing only the name, thumbnail and selection radio. The order is:
 * title color, placeholder check, name and icon, transparent background, then radio state.
 */
package com.melsavio.phone.holder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import butterknife.BindView;

import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.PlaceholderFile;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.views.PEditTextName;
import com.melsavio.filemanager.views.PTextViewCantDrag;

public class ContentSimpleListHolder extends BaseFileHolder {

    @BindView(R.id.icon)
    ImageView icon;
    @BindView(R.id.is_select_rb)
    RadioButton isSelectRb;
    @BindView(R.id.file_name)
    PTextViewCantDrag fileName;
    @BindView(R.id.file_name_edit)
    PEditTextName fileNameEdit;
    @BindView(R.id.file_name_container)
    LinearLayout fileNameContainer;
    @BindView(R.id.file_item_layout)
    LinearLayout fileItemLayout;
    @BindView(R.id.file_item_root)
    LinearLayout fileItemRoot;


    public ContentSimpleListHolder(View itemView) {
        super(itemView);
    }


    @Override
    public void bindState(Context context, final FileItem file, boolean iconsAllowed, boolean isMulti) {

        fileName.setTextColor(context.getResources().getColorStateList(R.color
                .tv_content_title_text_selector));
        // Placeholder items keep only the reset color. Name, icon, background and radio stay as an
        // earlier bind set them.
        if (file instanceof PlaceholderFile)
            return;

        // The name is shown whole here, unlike the detailed row, which ellipsizes it to the column
        // width.
        fileName.setText(file.getName());
        icon.setTag(file.getFullPath());
        loadThumbnail(file, context, icon, fileName, false);
        // Clears any background a recycled row may carry.
        fileItemLayout.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        setRadioState(isSelectRb, isMulti,iconsAllowed);
    }

}
