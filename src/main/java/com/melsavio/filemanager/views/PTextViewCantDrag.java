/*
 * TextView that asks the ImageLoader singleton to make it non-draggable when DeviceUtils reports
 * the plugin loaded, and otherwise behaves as a plain TextView.
 */
package com.melsavio.filemanager.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lib.loader.ImageLoader;
import com.melsavio.filemanager.util.DeviceUtils;

public class PTextViewCantDrag extends TextView {
    public PTextViewCantDrag(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(DeviceUtils.isPluginLoaded()){
            ImageLoader.getInstance().setDraggable(this,false);
        }
    }
}
