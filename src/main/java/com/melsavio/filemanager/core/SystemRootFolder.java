package com.melsavio.filemanager.core;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.cache.StorageVolumes;
import com.melsavio.filemanager.callback.CancellableTask;
import com.melsavio.filemanager.dialogs.ConflictDialog;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.StoragePath;
import com.melsavio.filemanager.tasks.TaskCallback;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.util.ResourceUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SystemRootFolder extends FileItem {

    /**
     * Marks the node as a root and clears its crumbs. title is "#", and the subtitle is the string
     * resource named by FOLDER's toString.
     */
    public SystemRootFolder(){
        existing = true;
        directory = true;
        readable = true;
        writable = false;
        visible = false;
        sortable = false;
        searchable = false;

        name = ResourceUtils.getStringRes(R.string.android_system);
        fullPath = "system://";
        uri = fullPath;

        title = "#";
        accessType = MimeTypeHelper.MimeCategory.FOLDER;
        subtitle = ResourceUtils.getStringByName(accessType.toString());
        iconRes = ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("harddisk"));

        rootNode = true;
        setCrumbs((List) null);
    }

    @Override
    public List<FileItem> listChildren(boolean showHidden) throws Exception {
        List<FileItem> children = new ArrayList<FileItem>();
        // "/" is the first child even when the volume list is null.
        ProxyLocalFile root = new ProxyLocalFile(new File("/"));
        root.setCrumbs(crumbs);
        children.add(root);
        List<StoragePath> volumeis = StorageVolumes.getStorageVolumes(FileManagerApplication.getInstance());
        if (volumeis != null) {
            // Only non-removable volumes that exist are listed under the system root
            for (StoragePath volume : volumeis) {
                if (!volume.removable) {
                    // Each child is built from the volume's description used as a path, plus the
                    // volume itself; children that do not exist are dropped.
                    ProxyLocalFile item = new ProxyLocalFile(new File(volume.description), volume);
                    if (item.isExisting()) {
                        item.setCrumbs(crumbs);
                        children.add(item);
                    }
                }
            }
        }
        return children;
    }

    /**
     * Unlike CategoryIndexFolder, these operations neither throw nor change anything.
     */
    @Override
    public void create() throws Exception {

    }

    @Override
    public void prepare() throws Exception {

    }

    @Override
    public void sync(CancellableTask task, TaskCallback callback) throws Exception {

    }

    @Override
    public void release() throws Exception {

    }

    @Override
    public void rename(String name) throws Exception {

    }

    @Override
    public void paste(FileItem item, ConflictDialog.ConflictListener listener, CancellableTask task, TaskCallback callback) throws Exception {

    }

    @Override
    public void moveTo(FileItem item, ConflictDialog.ConflictListener listener, CancellableTask task, TaskCallback callback, boolean move) throws Exception {

    }

    /**
     * Both stream methods return null, so callers must check before reading or writing.
     */
    @Override
    public InputStream openInputStream() throws Exception {
        return null;
    }

    @Override
    public OutputStream openOutputStream() throws Exception {
        return null;
    }

    /**
     * Span, column count and item type are all 0, bindViewHolder leaves the holder unchanged and
     * createViewHolder returns null.
     */
    @Override
    public int getSpanCount() {
        return 0;
    }

    @Override
    public int getColumnCount() {
        return 0;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {

    }

    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public View createViewHolder(Context context, ViewGroup parent) {
        return null;
    }

}
