/*
 * Fills one row of the detailed file list: name, thumbnail, date, size and type columns, plus the
 * selection radio. bindState resets the text colors and returns early for placeholder items.
 * Otherwise it ellipsizes the name in the middle to fit the name column minus the icon and its
 * paddings, then fills the other columns. Last, it picks column LayoutParams owned by the
 * FragmentPhoneContent set through setFragment. Because those params live in the fragment, every
 * row reuses the same objects. setFragment must run before bindState.
 */
package com.melsavio.phone.holder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;

import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.PlaceholderFile;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.views.PEditTextName;
import com.melsavio.filemanager.views.PTextViewCantDrag;
import com.melsavio.phone.fragment.FragmentPhoneContent;

import java.util.Date;

public class ContentListHolder extends BaseFileHolder {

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
    @BindView(R.id.file_date)
    TextView fileDate;
    @BindView(R.id.file_size)
    TextView fileSize;
    @BindView(R.id.file_type)
    TextView fileType;
    @BindView(R.id.file_item_layout)
    LinearLayout fileItemLayout;
    @BindView(R.id.file_item_root)
    LinearLayout fileItemRoot;
    /**
     * Source of column widths and layout mode, read again on every bind.
     */
    private FragmentPhoneContent fragment;

    public ContentListHolder(View itemView) {
        super(itemView);
    }

    public void setFragment(FragmentPhoneContent fragment) {
        this.fragment = fragment;
    }

    @Override
    public void bindState(final Context context, final FileItem file, boolean iconsAllowed, boolean isMulti) {

        // Colors are set before the placeholder check, so placeholder rows get them too. Their
        // other views keep whatever an earlier bind left.
        fileName.setTextColor(context.getResources().getColorStateList(R.color
                .tv_content_title_text_selector));
        fileDate.setTextColor(context.getResources().getColorStateList(R.color
                .tv_content_title_text_selector));
        fileSize.setTextColor(context.getResources().getColorStateList(R.color
                .tv_content_title_text_selector));
        fileType.setTextColor(context.getResources().getColorStateList(R.color
                .tv_content_title_text_selector));
        // Placeholder items get no text, icon, layout or radio changes.
        if (file instanceof PlaceholderFile) {
            return;
        }

        file.getIconRes();
        fileItemLayout.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        // Width taken inside the name column by the icon and its paddings. For example, a 400 px
        // column with 48 + 16 + 16 px of these dimensions leaves 320 px for the text.
        int ellipsisLeft = context.getResources().getDimensionPixelSize(R.dimen.content_list_item_img) +
                context.getResources().getDimensionPixelSize(R.dimen.content_list_item_name_padding_left_img) +
                context.getResources().getDimensionPixelSize(R.dimen.content_list_item_other_text_padding_rl);
        String displayName;
        if(fragment.useSmallestName){
            // In smallest-name mode the width comes from the fixed name params, otherwise from the
            // current name column width. TruncateAt.MIDDLE keeps both the start and the extension,
            // so a long name becomes something like "report_…final.pdf".
            displayName = (String) TextUtils.ellipsize(file.getName(), fileName.getPaint(), fragment.fixedNameParams.width - ellipsisLeft, TextUtils.TruncateAt.MIDDLE);
        }else{
            displayName = (String) TextUtils.ellipsize(file.getName(), fileName.getPaint(), fragment.getNameColumnWidth() - ellipsisLeft, TextUtils.TruncateAt.MIDDLE);
        }
        fileName.setText(displayName);
        icon.setTag(file.getFullPath());
        loadThumbnail(file, context, icon, fileName, false);
        // Shows the label and hides the rename field, so a recycled row that was showing the edit
        // field goes back to display mode.
        fileName.setVisibility(View.VISIBLE);
        fileNameEdit.setVisibility(View.GONE);
        fileType.setText(file.getSubtitle());
        int bottom = fileItemLayout.getPaddingBottom();
        int top = fileItemLayout.getPaddingTop();
        int right = fileItemLayout.getPaddingRight();
        int left = fileItemLayout.getPaddingLeft();
        fileItemLayout.setPadding(left, top, right, bottom);

        // Directories show a blank size. Only files are formatted.
        if (file.isDirectory()) {
            fileSize.setText("");
        } else {
            fileSize.setText(FileUtils.formatFileSize(file.getSize()));
        }
        // A modified time of 0 counts as unknown and leaves the date blank instead of formatting
        // the epoch.
        if (file.getModifiedTime() == 0) {
            fileDate.setText("");
        } else {
            fileDate.setText(FileUtils.formatDateTime(new Date(file.getModifiedTime())));
        }
        // Column layout: custom widths when set, otherwise by the fragment's current mode
        if (null != fragment && 0 < fragment.dragNameParams.width) {
            // A positive dragged name width overrides both modes below. The same LayoutParams
            // instances go to every row, so a change made in the fragment reaches all rows at
            // their next layout.
            fileNameContainer.setLayoutParams(fragment.dragNameParams);
            fileDate.setLayoutParams(fragment.dragDateParams);
            fileSize.setLayoutParams(fragment.dragSizeParams);
            fileType.setLayoutParams(fragment.dragTypeParams);
        } else if(null != fragment && !fragment.isNameColumnWide()){
            if(fragment.useSmallestName){
                fileNameContainer.setLayoutParams(fragment.fixedNameParams);
                // Overwrites the ellipsized text set above with the full, untruncated name.
                fileName.setText(file.getName());
                fileDate.findViewById(R.id.file_date).setLayoutParams(fragment.defaultDateParams);
                fileSize.findViewById(R.id.file_size).setLayoutParams(fragment.defaultSizeParams);
                fileType.findViewById(R.id.file_type).setLayoutParams(fragment.defaultTypeParams);
            }else{
                // Size and type share zeroWeightParams, so both get the same width in compact
                // mode.
                fileNameContainer.setLayoutParams(fragment.fixedNameParams);
                fileDate.setLayoutParams(fragment.dateWeightParams);
                fileSize.setLayoutParams(fragment.zeroWeightParams);
                fileType.setLayoutParams(fragment.zeroWeightParams);
            }
        }else{

            // Default widths for every column when the name column is wide.
            fileNameContainer.setLayoutParams(fragment.defaultNameParams);
            fileDate.setLayoutParams(fragment.defaultDateParams);
            fileSize.setLayoutParams(fragment.defaultSizeParams);
            fileType.setLayoutParams(fragment.defaultTypeParams);
        }

        // Radio state comes from isMulti and iconsAllowed through the base holder. Placeholder
        // rows return before reaching it.
        setRadioState(isSelectRb, isMulti,iconsAllowed);
    }

}
