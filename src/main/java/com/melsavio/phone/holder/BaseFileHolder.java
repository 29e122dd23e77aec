/*
 * Base view holder for file rows; its view fields are bound with ButterKnife when it is
 * constructed. The five bind methods do nothing here, so subclasses override only the ones their
 * layout uses. It also provides two helpers: setRadioState sets a row's radio button from two
 * flags, and loadThumbnail picks the row image from a static icon, the app icon cache or the
 * thumbnail cache.
 */
package com.melsavio.phone.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsavio.filemanager.cache.AppIconCache;
import com.melsavio.filemanager.callback.ActionModeCallback;
import com.melsavio.filemanager.callback.ActivityListener;
import com.melsavio.filemanager.callback.PathNavigator;
import com.melsavio.filemanager.core.CloudFile;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.ShortcutFile;
import com.melsavio.filemanager.core.ThumbnailFile;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.thumbnail.ThumbnailCache;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.phone.f.DeviceCallback;
import com.melsavio.phone.f.FileCallback;
import com.melsavio.phone.f.MenuItemData;
import com.melsavio.phone.controller.SelectionModel;

public abstract class BaseFileHolder extends RecyclerView.ViewHolder {
    public BaseFileHolder(View itemView) {
        super(itemView);
        // Binds annotated view fields of this holder against itemView, so subclass fields are
        // ready by the time their own constructor body runs.
        ButterKnife.bind(this, itemView);
    }

    public void bindAction(Context context, FileItem fileItem, boolean isSelect, DeviceCallback callback) {
    }

    public void bindState(Context context, FileItem fileItem, boolean showRadioButton, boolean isSelect) {
    }

    public void bindDetail(Context context, FileItem fileItem, ActionModeCallback actionModeCallback, ActivityListener activityListener, SelectionModel selectionModel, boolean itemSelected) {
    }

    public void bindExtra(Context context, FileItem fileItem, PathNavigator navigator, boolean itemSelected) {
    }

    public void bindMenu(Context context, FileItem fileItem, boolean showMenu, FileCallback fileCallback, MenuItemData menuItemData) {
    }

    //设置单选框状态
    public void setRadioState(RadioButton radioButton, boolean showRadio, boolean itemSelected) {
        // Four outcomes. Shown and selected: visible and checked. Shown and not selected: hidden
        // and unchecked. Not shown but selected: visible and unchecked. Neither: hidden, with the
        // checked state left as it was.
        if (showRadio) {
            if (itemSelected) {
                radioButton.setVisibility(View.VISIBLE);
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
                radioButton.setVisibility(View.GONE);
            }
        } else {
            if (itemSelected) {
                radioButton.setVisibility(View.VISIBLE);
                radioButton.setChecked(false);
            } else {
                radioButton.setVisibility(View.GONE);
            }
        }
    }

    protected void loadThumbnail(FileItem _item, Context mContext, ImageView thumbView, TextView sizeView, boolean allowThumb) {
        // The static icon is set first when there is one, so the row shows it until an async load
        // replaces it.
        int resId = _item.getIconResId();
        if (resId > 0) {
            thumbView.setImageResource(resId);
        }
        if (_item.getCategory() == MimeTypeHelper.MimeCategory.APP) {
            // App icons are cached by path, except shortcuts, which are keyed by name.
            String key = _item.getPath();
            if (_item instanceof ShortcutFile) {
                key = _item.getName();
            }
            // On a cache hit the icon is set at once, and installed apps also show their cached
            // label in the size view.
            if (AppIconCache.iconCache.containsKey(key)) {
                thumbView.setImageDrawable(AppIconCache.iconCache.get(key).icon);
                if (_item.isInstalledApp()) {
                    sizeView.setText(AppIconCache.iconCache.get(key).label);
                }
            } else {
                if (_item.isInstalledApp()) {
                    // Only installed apps pass the size view, tagged with the cache key, to the
                    // async loader; other apps get null, so their size text is untouched.
                    sizeView.setTag(key);
                    AppIconCache.loadApkIconAsync(mContext, key, thumbView, sizeView);
                } else {
                    AppIconCache.loadApkIconAsync(mContext, key, thumbView, null);
                }
            }
        } else if (allowThumb && AppSettings.mediaTypes.contains(_item.getCategory())) {
            if ((_item instanceof CloudFile) && (_item.getCategory() == MimeTypeHelper.MimeCategory.IMAGE)) {
                String filePath = ((CloudFile) _item).getThumbUrl();
                // Cloud images use a key built from the thumbnail prefix, the account and the
                // thumbnail URL, stored as the view's tag and passed as the resource to display.
                String filePath2 = ThumbnailFile.thumbPrefix + ((CloudFile) _item).getAccount() + "/" + filePath;
                thumbView.setTag(filePath2);
                ThumbnailCache.getInstance(mContext).displayResource(mContext, filePath2, thumbView, _item.getIconResId());
            } else {
                String path = _item.getPath();
                // Local media store the category name under view_tag_key and pass the static icon
                // id to the thumbnail cache as well.
                thumbView.setTag(R.id.view_tag_key, _item.getCategory().name());
                ThumbnailCache.getInstance(mContext).displayResource(mContext, path, thumbView, _item.getIconResId());
            }
        }
    }
}
