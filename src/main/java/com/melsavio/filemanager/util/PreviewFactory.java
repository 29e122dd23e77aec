/*
 * Builds the view used to preview a file and the size it should take. Names accepted by
 * FileUtils.isPreviewableName get a FilePreview, returned together with the preview object and a
 * size of -1 by -1. All other names get an inflated NormalPreview filled from the item, sized 500
 * by 250 dp with the width capped at maxSize.x.
 */
package com.melsavio.filemanager.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;

import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.views.NormalPreview;
import com.melsavio.filepreview.FilePreview;
import com.melsavio.filepreview.FilePreviewFactory;

public class PreviewFactory {

    public static class PreviewResult {
        public Point size;
        public View view;
        public FilePreview filePreview;
    }

    @SuppressLint("InflateParams")
    public static PreviewResult createPreview(Context context, FileItem item, Point maxSize, String encoding) throws Exception {
        PreviewResult result = new PreviewResult();
        if (FileUtils.isPreviewableName(item.getFullPath())) {
            FilePreview filePreview = FilePreviewFactory.create(context, item.getFullPath());
            result.view = filePreview.getView(context);
            result.size = new Point(-1, -1);
            result.filePreview = filePreview;
        } else {
            // The layout's root must be a NormalPreview or the cast throws; with no parent passed,
            // the root's XML layout params are not applied.
            NormalPreview normalPreview = (NormalPreview) LayoutInflater.from(context).inflate(R.layout.preview_normal, null);
            normalPreview.setData(item);

            int width = (int) DeviceUtils.dpToPx(context.getResources(), 500);
            int height = (int) DeviceUtils.dpToPx(context.getResources(), 250);
            // Only the width is capped. At a density of 2 the base size is 1000 by 500 px, and
            // with maxSize.x of 800 the result is 800 by 500.
            if (width < maxSize.x) {
                result.size = new Point(width, height);
            } else {
                result.size = new Point(maxSize.x, height);
            }
            result.view = normalPreview;
            result.filePreview = null;
        }
        return result;
    }
}
