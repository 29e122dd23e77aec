/*
 * Builds the picture shown under the finger while files are dragged. The constructor inflates a
 * small layout once, fills it for one item or a group, then measures and lays it out and fixes the
 * grab point. onProvideShadowMetrics later reports that size and point, and onDrawShadow paints
 * the laid-out view. The two static loaders are separate from the shadow and only call the image
 * loader when the plugin check passes.
 */
package com.melsavio.filemanager.drag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.image.loader.ImageLoader;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.util.ResourceUtils;

public class FileDragShadow extends View.DragShadowBuilder {
    private View shadowView;
    private int offsetY = 0;
    private int offsetX = 0;

    @SuppressLint("InflateParams")
    public FileDragShadow(Context context, FileItem fileItem, int count, ViewGroup root, int touchX,
                          int touchY, View anchor, boolean isLink) {
        LayoutInflater inflater = LayoutInflater.from(context);
        shadowView = inflater.inflate(R.layout.drag_shadow, root, false);
        // A count of one shows the item's icon with no count badge. Any other count shows the
        // shared multi-file icon and a badge.
        if (count == 1) {

            shadowView.findViewById(R.id.drag_num).setVisibility(View.GONE);
            if (isLink && anchor != null) {

                ((TextView) shadowView.findViewById(R.id.name_text)).setText(((TextView) anchor.findViewById(R.id.name_text)).getText());
            } else {
                shadowView.findViewById(R.id.name_text).setVisibility(View.GONE);
            }
            // Reusing the anchor row's current drawable makes the shadow match what the user saw.
            // Without an anchor icon, the item's static icon resource is used.
            if (anchor != null && anchor.findViewById(R.id.icon_img) != null) {

                ((ImageView) shadowView.findViewById(R.id.shadow_icon)).setImageDrawable(((ImageView)
                        anchor.findViewById(R.id.icon_img)).getDrawable());
            } else {
                ((ImageView) shadowView.findViewById(R.id.shadow_icon)).setImageResource(fileItem.getIconRes());
            }
        } else {
            shadowView.findViewById(R.id.name_text).setVisibility(View.GONE);
            ((ImageView) shadowView.findViewById(R.id.shadow_icon)).setImageResource(ResourceUtils
                    .getDrawableIdByName(MimeTypeHelper.withSizeSuffix("manyfile")));
            TextView drag_num = (TextView) shadowView.findViewById(R.id.drag_num);
            if (drag_num != null) {
                // Counts above 99 get a badge background instead of a number. Counts from 2 to 99
                // are shown as text.
                if (count > 99) {
                    drag_num.setBackgroundResource(R.drawable.dragnum2);
                } else {
                    drag_num.setText(count + "");
                }

            }
        }

        // Caps the shadow at 100 by 200 density-independent pixels, rounded to the nearest pixel.
        // At density 2.0 that is 200 by 400 pixels, and AT_MOST lets the layout be smaller.
        int w = (int) (100 * context.getResources().getDisplayMetrics().density + 0.5f);
        int h = (int) (200 * context.getResources().getDisplayMetrics().density + 0.5f);
        shadowView.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
        // The view is laid out here because the framework draws it without ever attaching it to a
        // window.
        shadowView.layout(0, 0, shadowView.getMeasuredWidth(), shadowView.getMeasuredHeight());
        if (anchor != null && anchor.findViewById(R.id.icon_img) != null) {
            // The horizontal grab point is scaled from the anchor's width to the shadow's width.
            // For example, touchX 150, anchor left 50, anchor width 200 and shadow width 120 give
            // (100 / 200) * 120 = 60. The vertical point is the unscaled distance from the
            // anchor's top.
            offsetX = (int) ((touchX - anchor.getLeft()) / (float) anchor.getWidth() * shadowView.getMeasuredWidth());
            offsetY = touchY - anchor.getTop();
        } else {
            offsetX = shadowView.getMeasuredWidth() / 2;
            offsetY = shadowView.getMeasuredHeight() / 2;
        }
    }

    public static void loadIconResource(Context context, int drawableId) {
        if (DeviceUtils.isPluginLoaded()) {
            ImageLoader.getInstance().loadIcon(context, drawableId);
        }
    }

    public static void loadBitmapIcon(Context context, Bitmap bitmap) {
        if (DeviceUtils.isPluginLoaded()) {
            ImageLoader.getInstance().loadBitmap(context, bitmap, 5.0f, 6.0f);
        }
    }

    @Override
    public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
        if (shadowView != null) {
            int width = shadowView.getMeasuredWidth();
            int height = shadowView.getMeasuredHeight();
            // Negative offsets are clamped to zero, so a touch left of or above the anchor puts
            // the grab point on the shadow's edge.
            shadowSize.set(Math.max(0, width), Math.max(0, height));
            shadowTouchPoint.set(Math.max(0, offsetX), Math.max(0, offsetY));
        }
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        if (shadowView != null) {
            shadowView.draw(canvas);
        }
    }


}
