/*
 * Draws one tile in the image and video category grid. An album shows its first picture, the image
 * category shows a preview of up to four cached pictures, and the video category shows a fixed
 * icon. bindState does all of it, choosing by the item's type and, for CategoryIndexFolder, by its
 * depth. Placeholder items are left as they are. After the content step, every non-placeholder
 * tile gets a centre-cropped icon, a transparent icon background and the selection radio state.
 */
package com.melsavio.phone.holder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.melsavio.filemanager.core.AlbumItem;
import com.melsavio.filemanager.core.CategoryIndexFolder;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.PlaceholderFile;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.thumbnail.ThumbnailCache;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.util.ResourceUtils;
import com.melsavio.filemanager.views.PEditTextName;

/**
 * 显示全部图片，视频时使用的holder
 */
public class ContentAlbumVideoHolder extends BaseFileHolder {
    @BindView(R.id.name_text)
    TextView nameText;
    @BindView(R.id.icon_img)
    ImageView iconImg;
    @BindView(R.id.icon_img_root)
    LinearLayout iconImgRoot;
    @BindView(R.id.file_name_edit)
    PEditTextName fileNameEdit;
    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.is_select_rb)
    RadioButton isSelectRb;

    private Context context;

    public ContentAlbumVideoHolder(View view) {
        super(view);
    }

    @Override
    public void bindState(Context context, FileItem fileInfo, boolean isActive, boolean isChecked) {
        // The context is stored in a field on each bind, replacing the one from the previous bind.
        this.context = context;
        nameText.setTextColor(context.getResources().getColorStateList(R.color.tv_content_title_text_selector));

        // A PlaceholderFile skips everything after the text colour, so its views keep what the
        // reused tile last showed.
        if (!(fileInfo instanceof PlaceholderFile)) {
            //设置显示内容
            if (fileInfo instanceof AlbumItem) {
                //相册显示为第一张图
                iconImg.setTag(((AlbumItem) fileInfo).firstChildPath);
                ThumbnailCache.getInstance(context).displayResource(context, ((AlbumItem) fileInfo).firstChildPath, iconImg, R.drawable.pic_image_large);
                String cateStr = fileInfo.getName();
                nameText.setText(cateStr);
            } else if (fileInfo instanceof CategoryIndexFolder) {
                // Depths other than 1 and 3 change neither the icon nor the name.
                if (fileInfo.getDepth() == 1) {//图片
                    //总图片类型显示整个相册的缩略图，目前选取前4张
                    if (((CategoryIndexFolder) fileInfo).cachedPaths == null
                            || ((CategoryIndexFolder) fileInfo).cachedPaths.isEmpty()) {
                        // With no cached paths, the tag is cleared and the default picture is
                        // shown.
                        iconImg.setTag(null);
                        iconImg.setImageResource(R.drawable.pic_image_large);
                    } else if (((CategoryIndexFolder) fileInfo).cachedPaths.size() < 4) {
                        iconImg.setTag(((CategoryIndexFolder) fileInfo).cachedPaths.get(0));
                        ThumbnailCache.getInstance(context).displayResource(context, ((CategoryIndexFolder) fileInfo).cachedPaths.get(0), iconImg, R.drawable.pic_image_large);
                    } else {
                        // The key is the first four paths joined with nothing between them; for
                        // example, "a", "b", "c", "d" gives "abcd". Paths past the fourth do not
                        // change the key. The key serves both as the tag and as the key handed to
                        // displayAlbum along with the whole list.
                        String key = ((CategoryIndexFolder) fileInfo).cachedPaths.get(0)
                                + ((CategoryIndexFolder) fileInfo).cachedPaths.get(1)
                                + ((CategoryIndexFolder) fileInfo).cachedPaths.get(2)
                                + ((CategoryIndexFolder) fileInfo).cachedPaths.get(3);
                        iconImg.setTag(key);
                        ThumbnailCache.getInstance(context).displayAlbum(context, iconImg, ((CategoryIndexFolder) fileInfo).cachedPaths, key);
                    }
                    nameText.setText(context.getString(R.string.otherimage));
                } else if (fileInfo.getDepth() == 3) {//视频
                    // The drawable id is looked up by name, using the base name with a size suffix
                    // added by MimeTypeHelper.
                    iconImg.setImageDrawable(ContextCompat.getDrawable(context,
                            ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("pic_video"))));
                    nameText.setText(context.getString(R.string.category_video));
                }
            }
            // These steps apply to every non-placeholder item, including types matched by neither
            // branch above.
            iconImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iconImgRoot.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            setRadioState(isSelectRb, isChecked, isActive);
        }
    }
}
