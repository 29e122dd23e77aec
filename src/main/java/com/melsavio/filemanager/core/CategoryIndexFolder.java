/*
 * Presents one media category as a read-only virtual folder, with the category number stored in
 * the inherited depth field. listChildren either returns a preset list or builds the children from
 * media store queries, deleting store entries whose files are gone. Every create, write, move and
 * stream operation throws. Three rendering paths exist: createView builds a list row,
 * bindViewHolder fills a phone holder, and createViewHolder builds a TV tile that draws the count
 * as an image made from per-digit bitmaps.
 */
package com.melsavio.filemanager.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.filemanager.callback.CancellableTask;
import com.melsavio.filemanager.dialogs.ConflictDialog;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.ImageBucket;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.tasks.TaskCallback;
import com.melsavio.filemanager.util.MediaScanner;
import com.melsavio.filemanager.util.MediaStoreUtils;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.util.ResourceUtils;
import com.melsavio.phone.core.ProxyCategoryFolder;
import com.melsavio.phone.support.NumberBitmapRenderer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class CategoryIndexFolder extends FileItem{

    /**
     * Categories whose children are image buckets shown as albums rather than single files;
     * listChildren checks depth against this list.
     */
    public static final List<Integer> CATEGORY_SCAN_TYPES = Arrays.asList(
            1
    );

    public static final List<Integer> DUAL_TYPES = Arrays.asList(
            1, 3);

    /**
     * Categories for which reload starts a media scan, and only while AppSettings.enabledByDefault
     * is true.
     */
    public static final List<Integer> REFRESH_TYPES = Arrays.asList(
            6, 5);

    /**
     * The count shown in every view; it is set by the constructors and is not recomputed from
     * listChildren.
     */
    public int itemCount;

    /**
     * When true, listChildren returns cachedItems unchanged, with no media store query and no
     * purge; only the five-argument constructor can set it.
     */
    private boolean hasPresetItems = false;
    /**
     * Returned by reference from listChildren when hasPresetItems is set, so a null list here
     * makes listChildren return null.
     */
    public List<FileItem> cachedItems;
    public List<String> cachedPaths;

    /**
     * When false, createView and bindViewHolder show the loading string in place of itemCount;
     * createViewHolder draws the count either way.
     */
    protected boolean showNumber = false;

    public CategoryIndexFolder(){
    }

    /**
     * The category number goes into depth, which every later switch reads. The path is built from
     * it, so category 5 gives "#category:5", which is also the uri and the TV focus tag. sortable
     * follows readable and is true, while searchable is false because writable is false.
     */
    public CategoryIndexFolder(int category, int itemCount){
        this.depth = category;
        this.itemCount = itemCount;
        this.name = MediaScanner.getCategoryName(category);
        this.fullPath = "#category:" + category;
        this.uri = fullPath;
        this.iconRes = MediaScanner.getCategoryIconRes(category);

        this.directory = true;
        this.existing = true;
        this.readable = true;
        this.writable = false;
        this.visible = true;
        this.deletable = false;
        this.virtual = true;
        this.enabled = false;
        this.sortable = readable;
        this.searchable = readable && writable && deletable;
        this.dirty = true;
        this.canMove = false;
        this.canShare = false;

        hasPresetItems = false;
    }

    public CategoryIndexFolder(int category, int itemCount, boolean showNumber){
        this(category, itemCount);
        this.showNumber = showNumber;
    }

    /**
     * The lists are used only when cache is true; with false, listChildren ignores them and
     * queries the media store.
     */
    public CategoryIndexFolder(int category, int itemCount, boolean cache,
                               List<FileItem> items, List<String> paths){
        this(category, itemCount);
        hasPresetItems = cache;
        cachedItems = items;
        cachedPaths = paths;
    }

    /**
     * Listing has side effects: entries whose files no longer exist are removed from the media
     * store in one batch call. A HashSet collects the missing bucket ids or paths, so each one is
     * passed only once. An empty query result gives an empty list with no delete call.
     */
    @Override
    public List<FileItem> listChildren(boolean showHidden) throws Exception {
        List<FileItem> items = null;
        if (hasPresetItems){
            items = cachedItems;
        } else {
            items = new ArrayList<FileItem>();
            if (CATEGORY_SCAN_TYPES.contains(depth)){
                List<ImageBucket> buckets = MediaStoreUtils.listImageBuckets(showHidden);
                HashSet<String> deleteSet = new HashSet<>();
                for (ImageBucket bucket: buckets){
                    File file = new File(bucket.path);
                    if (file.exists()){
                        // Each album keeps the bucket's name, image count, category and bucket id.
                        items.add(new AlbumItem(file, bucket.name, bucket.count, depth, bucket.bucketId));
                    }
                    else{
                        deleteSet.add(bucket.bucketId);
                    }
                }
                // Buckets whose folders no longer exist are purged from the media store
                if (deleteSet.size() > 0){
                    MediaStoreUtils.deleteImagesByBucket(
                            deleteSet.toArray(new String[deleteSet.size()]));
                }
            }
            else{
                HashSet<String> allPaths = MediaStoreUtils.getFilePaths(depth, showHidden);
                HashSet<String> deleteSet = new HashSet<>();
                for (String filePath: allPaths){
                    File file = new File(filePath);
                    if (file.exists()){
                        FileItem item = null;
                        // A file becomes a SafFile when SafFile.checkSdCardWritable accepts its
                        // path, and a ProxyLocalFile otherwise.
                        if (SafFile.checkSdCardWritable(file.getPath())){
                            item = new SafFile(file);
                        }
                        else{
                            item = new ProxyLocalFile(file);
                        }

                        // Only items of category 6 are marked expanded; bindViewHolder labels this
                        // same category with the category_apk string.
                        if (6 == depth){
                            item.setExpanded(true);
                        }
                        items.add(item);
                    }
                    else{
                        deleteSet.add(filePath);
                    }
                }
                // Paths whose files no longer exist are purged from the media store
                if (deleteSet.size() > 0){
                    MediaStoreUtils.deleteFilesByPath(deleteSet.toArray(
                            new String[deleteSet.size()]));
                }
            }
        }
        return items;
    }

    /**
     * Every structural and stream operation below throws a plain Exception with the same message,
     * so callers must catch it for category folders.
     */
    @Override
    public void create() throws Exception {
        throw new Exception("Permission Deny");
    }

    @Override
    public void release() throws Exception{
        throw new Exception("Permission Deny");
    }

    @Override
    public void prepare() throws Exception{
        throw new Exception("Permission Deny");
    }

    @Override
    public void sync(CancellableTask task, TaskCallback callback)
            throws Exception{
        throw new Exception("Permission Deny");
    }

    @Override
    public void rename(String names) throws Exception{
        throw new Exception("Permission Deny");
    }

    @Override
    public void paste(FileItem sourceFile, ConflictDialog.ConflictListener conflictAction,
                      CancellableTask task, TaskCallback callback) throws Exception{
        throw new Exception("Permission Deny");
    }

    @Override
    public void moveTo(FileItem targetFile, ConflictDialog.ConflictListener conflictAction,
                       CancellableTask task, TaskCallback callback, boolean deleteSelf) throws Exception{
        throw new Exception("Permission Deny");
    }

    @Override
    public InputStream openInputStream() throws Exception{
        throw new Exception("Permission Deny");
    }

    @Override
    public OutputStream openOutputStream() throws Exception{
        throw new Exception("Permission Deny");
    }

    /**
     * Does not reload children. It only starts a MediaScanner scan, for categories 6 and 5 while
     * the setting is on; every other category does nothing.
     */
    @Override
    public void reload() {
        if (REFRESH_TYPES.contains(depth)
                && AppSettings.enabledByDefault){
            MediaScanner.getInstance().startScan();
        }
    }

    @Override
    public View createView(Context context, LayoutInflater inflater,
                           ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.category_index_item, parent, false);
        ImageView icon = (ImageView)itemView.findViewById(R.id.category_index_icon);
        icon.setImageResource(iconRes);
        TextView label = (TextView)itemView.findViewById(R.id.category_index_name);
        label.setText(name);
        String num = itemCount + "";
        // Both branches write into the same category_index_num view, either the count or the
        // loading text.
        if (showNumber){
            TextView number = (TextView)itemView.findViewById(R.id.category_index_num);
            number.setText(num);
        }
        else{
            TextView loading = (TextView)itemView.findViewById(R.id.category_index_num);
            loading.setText(R.string.category_loading);
        }
        itemView.setTag("gategory");
        return itemView;
    }

    /**
     * Recolors the name and number views from createView; the passed view must contain those ids
     * or findViewById returns null and the call fails.
     */
    @Override
    public void onBindView(View itemView, Context context) {
        TextView loading = (TextView)itemView.findViewById(R.id.category_index_name);
        loading.setTextColor(context.getResources().getColor(R.color.color_white_bg));
        loading = (TextView)itemView.findViewById(R.id.category_index_num);
        loading.setTextColor(context.getResources().getColor(R.color.color_white_bg));
    }

    /**
     * The holder must be a ProxyCategoryFolder.ProxyViewHolder or the cast throws. Only categories
     * 2, 5 and 6 have an icon and label; any other depth throws a RuntimeException. Icons are
     * looked up by name after MimeTypeHelper.withSizeSuffix adds its suffix.
     */
    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        ProxyCategoryFolder.ProxyViewHolder itemViewHolder =
                (ProxyCategoryFolder.ProxyViewHolder)holder;
        String num = String.valueOf(itemCount);
        int iconRes;
        String name;
        switch (depth){
            case 2:
                iconRes = ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix(
                        "category_music"));
                name = ResourceUtils.getStringRes(R.string.phone_category_audio);
                break;
            case 5:
                iconRes = ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix(
                        "category_file"));
                name = ResourceUtils.getStringRes(R.string.category_document);
                break;
            case 6:
                iconRes = ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix(
                        "category_apk"));
                name = ResourceUtils.getStringRes(R.string.category_apk);
                break;
            default:
                throw new RuntimeException("CategoryIndexHolder case exception:" + depth);
        }
        itemViewHolder.mHomeCategoryIcon.setImageResource(iconRes);
        itemViewHolder.mHomeCategoryLabel.setText(name);
        if (showNumber){
            itemViewHolder.mHomeCategoryNumber.setText(num);
        }
        else{
            itemViewHolder.mHomeCategoryNumber.setText(R.string.category_loading);
        }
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
     * Category tiles report item type 1; CloudRootFolder reports 2 and SystemRootFolder 0.
     */
    @Override
    public int getItemType() {
        return 1;
    }

    /**
     * The digit map is built fresh on each call, keyed by character, from images named with the
     * "tv_home_category_" prefix. Categories 2 and 7 get the three-item tile. Every other category
     * goes to createCategoryView, which accepts only 5 and 6 and throws for the rest.
     */
    @Override
    public View createViewHolder(Context context, ViewGroup parent) {
        Map<Character, Bitmap> digitBitmaps = NumberBitmapRenderer.getInstance()
                .splitDigitBitmaps(NumberBitmapRenderer.categoryChars.length,
                        "tv_home_category_");
        if (depth == 2 || depth == 7) {
            return createThreeItemView(context, parent, digitBitmaps);
        } else {
            return  createCategoryView(context, parent, digitBitmaps);
        }
    }

    /**
     * Clicks on the tile layout go to this item. The count image is shrunk by scaleBitmap, which
     * the category tile does not do. Background and label depend on the category, and the focus
     * tag is the full path, e.g. "#category:2".
     */
    private View createThreeItemView(Context context, ViewGroup parent, Map<Character, Bitmap> digitBitmaps) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.tv_home_three_item_layout, parent, false);
        RelativeLayout threeLayout = (RelativeLayout) itemView.findViewById(R.id.tv_three_item_layout);
        threeLayout.setOnClickListener(this);
        TextView threeLabel = (TextView) itemView.findViewById(R.id.tv_three_item_label);
        ImageView threeNumber = (ImageView) itemView.findViewById(R.id.tv_three_item_number);
        // The decimal count, e.g. itemCount 42 gives "42", which is passed with the digit map to
        // renderText.
        String text = String.valueOf(itemCount);

        Bitmap b = NumberBitmapRenderer.renderText(text, digitBitmaps);
        b = scaleBitmap(b);
        threeNumber.setImageBitmap(b);
        switch (depth) {
            case 2:
                threeLayout.setBackgroundResource(R.drawable.three_item_tv_music_bak);
                threeLabel.setText(ResourceUtils.getStringRes(R.string.phone_category_audio));
                itemView.setTag(R.id.tv_home_child_view_last_focus_tag, getFullPath());
                break;
            case 7:
                threeLayout.setBackgroundResource(R.drawable.three_item_tv_pic_bak);
                threeLabel.setText(R.string.phone_category_pic_vid);
                itemView.setTag(R.id.tv_home_child_view_last_focus_tag, getFullPath());
                break;
            default:
                throw new RuntimeException("CategoryIndexHolder case exception:" + depth);
        }
        return itemView;
    }

    /**
     * Shrinks both axes to 65 percent with filtering; a 100 by 40 bitmap, for example, comes back
     * 65 by 26.
     */
    private Bitmap scaleBitmap(Bitmap origin) {
        int height = origin.getHeight();
        int width = origin.getWidth();
        float scaleWidth1 = (float) 320 / width;
        float scaleHeight1 = (float) 480 / height;
        Matrix matrix = new Matrix();
        matrix.postScale(0.65F, 0.65F);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
        return newBM;
    }

    /**
     * Same structure as the three-item tile, but the count image keeps its rendered size, and only
     * categories 5 and 6 are accepted.
     */
    private View createCategoryView(Context context, ViewGroup parent, Map<Character, Bitmap> digitBitmaps) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.tv_home_category_layout, parent, false);
        RelativeLayout layout = (RelativeLayout) itemView.findViewById(R.id.tv_home_category_layout);
        layout.setOnClickListener(this);
        TextView label = (TextView) itemView.findViewById(R.id.tv_home_category_label);
        ImageView number = (ImageView) itemView.findViewById(R.id.tv_home_category_number);
        String text = String.valueOf(itemCount);
        Bitmap b = NumberBitmapRenderer.renderText(text, digitBitmaps);
        number.setImageBitmap(b);
        switch (depth) {
            case 5:
                layout.setBackgroundResource(R.drawable.category_tv_doc_bak);
                label.setText(ResourceUtils.getStringRes(R.string.category_document));
                itemView.setTag(R.id.tv_home_child_view_last_focus_tag, getFullPath());
                break;
            case 6:
                layout.setBackgroundResource(R.drawable.category_tv_apk_bak);
                label.setText(ResourceUtils.getStringRes(R.string.category_apk));
                itemView.setTag(R.id.tv_home_child_view_last_focus_tag, getFullPath());
                break;
            default:
                throw new RuntimeException("CategoryIndexHolder case exception:" + depth);
        }
        return itemView;
    }
}
