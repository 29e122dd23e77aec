/*
 * Shows a file as a grid tile and, in applet mode, as a tappable shortcut that opens it. bindState
 * sets the name, tag and icon, using a CloudItem's own drawable or a thumbnail otherwise, then the
 * radio state. bindDetail runs the base class step first. In applet mode it then shows the tile,
 * sets the icon, colour and name again and installs a click listener. Outside applet mode it
 * collapses the tile to zero size and hides it.
 */
package com.melsavio.phone.holder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.callback.ActionModeCallback;
import com.melsavio.filemanager.callback.ActivityListener;
import com.melsavio.filemanager.core.CloudTypeFolder;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.PlaceholderFile;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.thumbnail.ThumbnailCache;
import com.melsavio.filemanager.util.ResourceUtils;
import com.melsavio.phone.controller.SelectionModel;
import com.melsavio.television.home.CloudItem;

public class ContentGridItemHolder extends BaseFileHolder {

    private static String TAG = "ContentGridItemHolder";
    @BindView(R.id.name_text)
    TextView nameText;
    @BindView(R.id.icon_img)
    ImageView iconImg;
    @BindView(R.id.icon_img_root)
    LinearLayout iconImgRoot;
    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.is_select_rb)
    RadioButton isSelectRb;

    public ContentGridItemHolder(View view) {
        super(view);
    }

    @Override
    public void bindState(Context context, FileItem fileInfo, boolean isActive, boolean isChecked) {
        // The colour is set before the placeholder check, so placeholders get it too.
        nameText.setTextColor(context.getResources().getColorStateList(R.color.tv_content_title_text_selector));

        if (!(fileInfo instanceof PlaceholderFile)) {
            nameText.setText(fileInfo.getName());
            iconImg.setTag(fileInfo.getFullPath());
            // A CloudItem carries a ready drawable, so no thumbnail is loaded for it.
            if (fileInfo instanceof CloudItem) {
                iconImg.setImageDrawable(((CloudItem) fileInfo).icon);
            } else {
                loadThumbnail(fileInfo, context, iconImg, nameText, true);
            }
            setRadioState(isSelectRb, isChecked, isActive);
        }
    }

    @Override
    public void bindDetail(final Context context, final FileItem fileInfo, final ActionModeCallback actionCallback, final ActivityListener listener,SelectionModel selectionModel, boolean isApplet) {
        // The base step runs first, so whatever the code below sets on the icon, name or colour
        // takes effect over it.
        super.bindDetail(context, fileInfo, actionCallback, listener, selectionModel,isApplet);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        if (isApplet) {
            // Size and visibility are restored only when the tile is not visible, which undoes the
            // collapse left by a non-applet bind of this reused view.
            if (itemView.getVisibility() != View.VISIBLE) {
                itemView.setVisibility(View.VISIBLE);
                layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
                itemView.setLayoutParams(layoutParams);
            }

            if (!(fileInfo instanceof PlaceholderFile)) {
                iconImg.setTag(fileInfo.getFullPath());
                // Items whose subtitle equals the IMAGE string get a thumbnail of their path, with
                // their icon resource passed along; all other items show the icon resource
                // directly.
                if (fileInfo.getSubtitle().equals(ResourceUtils.getStringRes(R.string.IMAGE))) {
                    ThumbnailCache.getInstance(context).displayResource(context, fileInfo.getFullPath(), iconImg, fileInfo.getIconRes());
                } else {
                    iconImg.setImageDrawable(ContextCompat.getDrawable(context, fileInfo.getIconRes()));
                }
                // A fixed normal text colour replaces the selector colour set in bindState.
                nameText.setTextColor(ContextCompat.getColor(context, R.color.color_text_normal));
                nameText.setText(fileInfo.getName());
            }

            // The listener is replaced on each applet bind. A CloudTypeFolder opens through
            // openCloudType, and any other item opens through open with the listener. Both paths
            // cast the context to MainActivity. Any exception, including a failed cast, is caught
            // and printed, so it does not leave the click handler.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (fileInfo instanceof CloudTypeFolder) {
                            ((CloudTypeFolder) fileInfo).openCloudType((MainActivity) context);
                        }else {
                            fileInfo.open((MainActivity) context, listener);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {
            // Outside applet mode the tile takes no space: its width and height are 0 and it is
            // GONE.
            layoutParams.width = 0;
            layoutParams.height = 0;
            itemView.setVisibility(View.GONE);
            itemView.setLayoutParams(layoutParams);
        }
    }
}
