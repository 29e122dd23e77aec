/*
 * Fills a list row with a file's name, thumbnail, size and date, or, for a network server entry,
 * with its server text on the second line. bindState handles every non-placeholder item. It sets
 * the colours, name, tag and thumbnail, then picks what the size and time views show, and ends
 * with the radio state. Placeholder items leave the row as it was.
 */
package com.melsavio.phone.holder;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;

import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.NetworkFile;
import com.melsavio.filemanager.core.PlaceholderFile;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.FileUtils;

import java.util.Date;

public class ContentDoubleListHolder extends BaseFileHolder {
    private static String TAG = "ContentDoubleListHolder";

    @BindView(R.id.img_container)
    public FrameLayout imgContainer;
    @BindView(R.id.icon_img)
    public ImageView iconImg;
    @BindView(R.id.is_select_rb)
    public RadioButton isSelectRb;
    @BindView(R.id.name_text)
    public TextView nameText;
    @BindView(R.id.size_text)
    public TextView sizeText;
    @BindView(R.id.time_text)
    public TextView timeText;
    @BindView(R.id.image_stroke)
    public FrameLayout mImageStroke;

    public ContentDoubleListHolder(View view) {
        super(view);
    }

    @Override
    public void bindState(Context context, FileItem fileInfo, boolean isActive, boolean isChecked) {

        if (!(fileInfo instanceof PlaceholderFile)) {
            nameText.setTextColor(context.getResources().getColorStateList(R.color.tv_content_title_text_selector));
            sizeText.setTextColor(context.getResources().getColorStateList(R.color.tv_content_text_selector));
            timeText.setTextColor(context.getResources().getColorStateList(R.color.tv_content_text_selector));
            nameText.setText(fileInfo.getName());
            // The stroke frame is hidden on each bind; INVISIBLE keeps the space it takes up.
            mImageStroke.setVisibility(View.INVISIBLE);
            iconImg.setTag(fileInfo.getFullPath());
            loadThumbnail(fileInfo, context, iconImg, nameText, true);
            // For a server entry, the time view carries getServer and the size view is removed, so
            // the second line holds only the server text.
            if (fileInfo instanceof NetworkFile && ((NetworkFile) fileInfo).isServer()) {
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(((NetworkFile) fileInfo).getServer());
                sizeText.setVisibility(View.GONE);
            } else {
                // Visibility is set in each branch because a reused row may have had the size or
                // time view hidden by an earlier item.
                sizeText.setVisibility(View.VISIBLE);
                // Folders show the folder string instead of a size.
                if (fileInfo.isDirectory()) {
                    sizeText.setText(R.string.folder);
                } else {
                    sizeText.setText(FileUtils.formatFileSize(fileInfo.getSize()));
                }
                // A modified time of 0 is treated as unknown and hides the time view. Any other
                // value is wrapped in a Date as milliseconds and formatted.
                if (fileInfo.getModifiedTime() != 0) {
                    timeText.setText(FileUtils.formatDateTime(new Date(fileInfo.getModifiedTime())));
                    timeText.setVisibility(View.VISIBLE);
                } else {
                    timeText.setVisibility(View.GONE);
                }
            }
            setRadioState(isSelectRb, isChecked, isActive);
        }
    }
}
