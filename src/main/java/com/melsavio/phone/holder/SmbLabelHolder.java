/*
 * Renders a section header in the network-share list and routes its two taps. bindMenu stores the
 * context and both listeners. For SmbCategoryItem entries it then sets the header text, shows the
 * clear button only for non-directory headers, tags the group with the item and sets a left arrow
 * drawable. onClick either confirms through a dialog and clears the recent list, or passes the
 * tagged category to the file callback.
 */
package com.melsavio.phone.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.melsavio.filemanager.callback.ConfirmCallback;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.phone.f.FileCallback;
import com.melsavio.phone.f.MenuItemData;
import com.melsavio.phone.core.SmbCategoryItem;
import com.melsavio.phone.dialog.DialogClearRecentHandleSmb;

public class SmbLabelHolder extends BaseFileHolder implements View.OnClickListener {
    @BindView(R.id.label_text)
    TextView mLabelText;
    @BindView(R.id.smb_clear_recent)
    ImageButton mSmbClearRecent;
    @BindView(R.id.phone_smb_group)
    LinearLayout mPhoneSmbGroup;
    private Context context;
    /**
     * Runs only after the user confirms the clear dialog. If it is null, confirming does nothing.
     */
    private MenuItemData clearListener;
    /**
     * Receives the tapped category. bindMenu must run before a group tap, because onClick uses it
     * without a null check.
     */
    private FileCallback listener;

    public SmbLabelHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindMenu(Context context, FileItem item, boolean fileAndDirsPhone, FileCallback listener, final MenuItemData clearListener) {
        // These are stored before the type check, so even a non-category bind replaces the objects
        // that earlier click handlers will use.
        this.context = context;
        this.listener = listener;
        this.clearListener = clearListener;
        if (!(item instanceof SmbCategoryItem)) {
            return;
        }
        // Type 2 labels the directory list; other types label recent entries
        if (((SmbCategoryItem) item).type == 2) {
            // Hiding the button attaches no new listener. One from an earlier bind may remain, but
            // the button is not shown.
            mSmbClearRecent.setVisibility(View.GONE);
            mLabelText.setText(R.string.smb_dir_list);
        } else {
            mLabelText.setText(R.string.smb_recent_handle_dir);
            mSmbClearRecent.setVisibility(View.VISIBLE);
            mSmbClearRecent.setOnClickListener(this);
        }
        mPhoneSmbGroup.setOnClickListener(this);
        mPhoneSmbGroup.setTag(item);
        // When fileAndDirsPhone is true the down drawable is used, otherwise the right arrow.
        Drawable drawable = ContextCompat.getDrawable(context, fileAndDirsPhone ? R.drawable.down_disable : R.drawable.arrow_right_fat);
        // setCompoundDrawables draws nothing without bounds, so the drawable is sized to its
        // minimum width and height first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mLabelText.setCompoundDrawables(drawable, null, null, null);

    }

    @Override
    public void onClick(View v) {
        // Both views share this listener, so the view id tells which one was tapped.
        if (v.getId() == R.id.smb_clear_recent) {
            new DialogClearRecentHandleSmb(context, new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    if (clearListener != null) {
                        clearListener.clear();
                    }
                }
            }).show();
        } else if (v.getId() == R.id.phone_smb_group) {
            // Only category binds set this tag, so a group that was never bound to a category
            // ignores the tap.
            if(v.getTag() instanceof SmbCategoryItem) {
                listener.notifyFile((SmbCategoryItem) v.getTag());
            }
        }
    }
}
