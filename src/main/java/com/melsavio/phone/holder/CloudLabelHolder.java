/*
 * Fills a cloud section label from a TitledHomeItem and makes the whole row report taps to a
 * DeviceCallback. Items of any other type leave the row untouched.
 */
package com.melsavio.phone.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.phone.f.DeviceCallback;
import com.melsavio.phone.core.TitledHomeItem;

public class CloudLabelHolder extends BaseFileHolder {
    @BindView(R.id.label_text)
    TextView labelText;

    public CloudLabelHolder(View view) {
        super(view);
    }

    @Override
    public void bindAction(Context context, final FileItem item, final boolean potential, final DeviceCallback callback) {
        if (item instanceof TitledHomeItem) {
            labelText.setText(((TitledHomeItem) item).title2);
            // potential picks the leading arrow: down_disable when true, arrow_right_fat when
            // false.
            Drawable drawable = ContextCompat.getDrawable(context, potential ? R.drawable.down_disable : R.drawable.arrow_right_fat);
            // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to
            // its minimum size first. Without this step the arrow would have zero bounds.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            labelText.setCompoundDrawables(drawable, null, null, null);
            // A new listener is set on each bind through this branch and replaces the one left by
            // the row's previous item, so a tap reports the item bound last.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.notifyDevice((TitledHomeItem) item);
                }
            });
        }
    }
}
