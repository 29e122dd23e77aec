/*
 * Builds the children of the phone home screen's picture-and-video category from a table shaped
 * like StoragePaths.categoryMap. listChildren walks the table in order. Under key 1, each image
 * bucket whose folder still exists becomes an AlbumItem: it stands on its own with a label when
 * the bucket name is in the label map, and is otherwise gathered into one grouped
 * CategoryIndexFolder. Buckets whose folder is gone are deleted from the media store. Other keys
 * with a null map become a counted CategoryIndexFolder, and bindViewHolder shows the icon, the
 * title and either the count or a loading text depending on loaded.
 */
package com.melsavio.phone.core;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melsavio.filemanager.core.AlbumItem;
import com.melsavio.filemanager.core.CategoryIndexFolder;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.ImageBucket;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.util.MediaStoreUtils;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.util.ResourceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProxyCategoryFolder extends CategoryIndexFolder {
    /**
     * Only the three- and four-argument constructors set this. listChildren iterates it, so it
     * must be non-null before that call.
     */
    private Map<Integer,Map<String,String>> categories;
    /**
     * The grouped folder built in listChildren receives this same list instance.
     */
    private List<String> previewNames=new ArrayList<String>();



    public ProxyCategoryFolder(int filter, int numbers) {
        super(filter,numbers);
        enabled=false;
    }

    public ProxyCategoryFolder(int filter, int numbers, Map<Integer,Map<String,String>> categories) {
        this(filter,numbers);
        // itemCount holds the numbers argument, which bindViewHolder shows once loaded is true.
        this.itemCount=numbers;
        this.categories=categories;
        title=ResourceUtils.getStringRes(R.string.phone_category_pic_vid);
        enabled=false;
    }

    public ProxyCategoryFolder(int filter, int numbers,Map<Integer,Map<String,String>> categories,boolean loaded) {
        this(filter,numbers);
        this.itemCount=numbers;
        this.categories=categories;
        title=ResourceUtils.getStringRes(R.string.phone_category_pic_vid);
        // Only this constructor sets loaded; the others leave it at its inherited value.
        this.loaded=loaded;
        enabled=false;
    }

    @Override
    public List<FileItem> listChildren(boolean ignoreHidden) throws Exception {
        List<FileItem> list = new ArrayList<FileItem>();
        List<FileItem> photoAlbums = new ArrayList<FileItem>();
        // previewNames is filled anew on each call and capped at 4 names.
        previewNames = new ArrayList<String>();
        for(Map.Entry<Integer,Map<String,String>> entry:categories.entrySet()){
            int key=entry.getKey();
            Map<String,String> folderLabels=entry.getValue();
            // Key 1 is the only key whose label map is consulted. Lookups use the bucket's name
            // with a trailing separator added.
            if(key== 1){
                List<ImageBucket> imgRecords = MediaStoreUtils.listImageBuckets(ignoreHidden);
                Set<String> invalidPaths=new HashSet<String>();
                int mhasImages=0;
                for(ImageBucket record:imgRecords){
                    File dir = new File(record.path);

                    // The bucket's folder path is normalised to a trailing separator because
                    // every StoragePaths key ends with one.
                    if(dir.exists()&&folderLabels!=null&&folderLabels.containsKey(FileUtils.ensureTrailingSeparator(record.name))){
                        AlbumItem albumItem =
                                new AlbumItem(dir,record.dateModified,record.name, key, record.bucketId,folderLabels.get(FileUtils.ensureTrailingSeparator(record.name)));
                        list.add(albumItem);
                    } else if(!dir.exists()){
                        // Buckets whose folder no longer exists are collected by bucket id for
                        // removal.
                        invalidPaths.add(record.bucketId);
                    }else if(dir.exists()){
                        // The folder exists but its name has no label, so it joins the grouped
                        // album. Only the first four such paths are kept as previews.
                        mhasImages++;
                        AlbumItem albumItem =
                                new AlbumItem(dir,record.dateModified, record.name,key, record.bucketId);
                        photoAlbums.add(albumItem);
                        if(previewNames.size()<4)
                        previewNames.add(record.path);
                    }

                    // invalidPaths accumulates across iterations, and the whole set gathered so
                    // far is passed to deleteImagesByBucket.
                    if(invalidPaths.size()>0){
                        //清理垃圾
                        MediaStoreUtils.deleteImagesByBucket(invalidPaths.toArray(new String[invalidPaths.size()]));
                    }
                }
                // Unlabeled albums appear as one entry after all the labeled ones, with mhasImages
                // as its count. For example, 3 labeled and 5 unlabeled buckets give 3 AlbumItems
                // followed by one folder counting 5.
                if(mhasImages>0){
                    list.add(new CategoryIndexFolder(1, mhasImages, true,photoAlbums, previewNames));
                }

            } else {
                // A non-null map under a key other than 1 adds nothing. A null map adds a counted
                // folder only when countFiles returns non-zero, so empty categories are left out.
                if(folderLabels==null){
                    int num = MediaStoreUtils.countFiles(key, ignoreHidden);
                    if (num != 0) {
                        list.add(new CategoryIndexFolder(key, num));
                    }
                }

            }
        }
        return list;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder baseHolder) {
        ProxyViewHolder proxyViewHolder = (ProxyViewHolder) baseHolder;
        // Only category 7 is bound here. Any other category leaves the recycled holder's views as
        // they were.
        if (depth == 7) {
            proxyViewHolder.mHomeCategoryIcon.setImageResource(ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("category_photo")));
            proxyViewHolder.mHomeCategoryLabel.setText(R.string.phone_category_pic_vid);
            // Until loaded is true, the number view shows the category_loading text instead of
            // itemCount.
            if(loaded){
                proxyViewHolder.mHomeCategoryNumber.setText(String.valueOf(itemCount));
            }else{
                proxyViewHolder.mHomeCategoryNumber.setText(R.string.category_loading);
            }


        }
    }


    @Override
    public View createViewHolder(Context context, ViewGroup parent) {
        return super.createViewHolder(context, parent);

    }

    @Override
    public int getSpanCount() {
        return 1;
    }

    @Override
    public int getColumnCount() {
        return ResourceUtils.getIntegerRes(R.integer.category_item_numbers);
    }

    /**
     * ButterKnife.bind fills these public fields from itemView through the generated binder.
     */
    public static class ProxyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.home_category_icon)
        public ImageView mHomeCategoryIcon;
        @BindView(R.id.home_category_label)
        public TextView mHomeCategoryLabel;
        @BindView(R.id.home_category_number)
        public TextView mHomeCategoryNumber;

        public ProxyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
