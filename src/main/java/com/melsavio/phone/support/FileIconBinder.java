package com.melsavio.phone.support;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.filemanager.cache.AppIconCache;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.thumbnail.ThumbnailCache;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.lenovo.R;

/**
 * Helper class for methods related to binding items in browsers to views which
 * display them.
 */
public class FileIconBinder {
    /**
     * Binds a file to the specified icon and text views in the browser. The
     * corresponding icon will be chosen based on the type of file specified.
     *
     * @param file The file whose name and icon should be bound
     * @param iconView The icon view in which to display the icon
     * @param textView The text view in which to display the file name
     * @param  enableThumbnail If enable loading image thumbnail
     *
     */
    public static void bindIcon(Context context, FileItem file, ImageView iconView, TextView textView,
                                boolean enableIcon, boolean enableThumbnail) {

        // Both views are tagged with the full path before any icon is set or loaded.
        int resId = file.getIconRes();
        String path = file.getFullPath();

        textView.setText(file.getName());
        iconView.setTag(path);
        textView.setTag(path);

        if (file.getAccessType() == MimeTypeHelper.MimeCategory.APP) {
            if (enableIcon) {
                // A cached app icon and label replace the defaults. On a miss, the generic icon
                // shows until the async load finishes.
                if (AppIconCache.iconCache.containsKey(path)){
                    iconView.setImageDrawable(AppIconCache.iconCache.get(path).icon);
                    textView.setText(AppIconCache.iconCache.get(path).label);
                } else {
                    AppIconCache.loadApkIconAsync(context, path, iconView, textView);
                    iconView.setImageResource(file.getIconRes());
                }
            } else {
                setIconResource(iconView, resId);
            }
        } else if (AppSettings.mediaTypes.contains(file.getAccessType())) {
            if (!enableThumbnail) {
                setIconResource(iconView, resId);
            } else {
                if (AppSettings.mediaTypes.contains(file.getAccessType())) {
                    // The media type name is stored under view_tag_key before the thumbnail is
                    // requested.
                    iconView.setTag(R.id.view_tag_key, file.getAccessType().name());
                    ThumbnailCache.getInstance(context).displayResource(context, path, iconView, file.getIconRes());
                } else if (resId > 0) {
                    iconView.setImageResource(resId);
                }
            }
        } else {
            setIconResource(iconView, resId);
        }
    }

    private static void setIconResource(ImageView iconView, int resId) {
        iconView.setImageResource(resId);
    }

}
