/*
 * Represents a local file, directory or storage volume as a FileItem. The constructors fill the
 * inherited display and permission fields from a java.io.File through loadFileInfo, or from a
 * StoragePath through loadVolumeInfo; both rely on applyDisplayInfo to choose names and small
 * icons for well-known paths. The file operations (listing, creating, deleting in sync, renaming,
 * pasting and moving) act on the held file, then reload its fields or update the view-type and
 * desktop stores, which are keyed by path. Whether a volume can be written is tested once per
 * storage prefix and cached in preferences. The class also inflates and binds home-screen tiles
 * and rows that show free space, using ProxyViewHolder.
 */
package com.melsavio.filemanager.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.dialogs.ConflictDialog;
import com.melsavio.filemanager.callback.ActivityListener;
import com.melsavio.filemanager.callback.CancellableTask;
import com.melsavio.filemanager.database.ViewTypeDao;
import com.melsavio.filemanager.intents.IntentHelper;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.DirSpaceInfo;
import com.melsavio.filemanager.params.StoragePath;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.tasks.BackgroundMediaDBService;
import com.melsavio.filemanager.tasks.TaskCallback;
import com.melsavio.filemanager.util.DeviceUtils;
import com.melsavio.filemanager.util.ErrorHandler;
import com.melsavio.filemanager.util.FileUriUtils;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.util.PreferenceUtils;
import com.melsavio.filemanager.util.ResourceUtils;
import com.melsavio.filemanager.util.StorageVolumes;
import com.melsavio.filepreview.utils.PreviewException;
import com.melsavio.launcher.db.DesktopItemStore;
import com.melsavio.phone.support.NumberBitmapRenderer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ProxyLocalFile extends FileItem {

    /**
     * Free-form label stored by setTag and read back only through getTag.
     */
    protected String tag;
    /**
     * Set by applyDisplayInfo only when a StoragePath is passed in. createDirView reads removable
     * from it, so it must be set before an item is shown as a directory tile.
     */
    public StoragePath storageInfo;
    /**
     * Preference keys are this prefix followed by a path's storage prefix, so all paths on one
     * volume share a single cached answer. The stored value is either yesValue or noValue.
     */
    private String sdCardKeyPrefix = "IS_CAN_WRITE_TO_SD_CARD";
    private String yesValue = "can";
    private String noValue = "can't";
    /**
     * Holds the result of checkSdCardWritable taken at construction, or true once
     * markSdCardWritable has run.
     */
    private boolean sdCardWritable;
    protected File file;
    /**
     * True only for items that applyDisplayInfo matched to a StoragePath. bindViewHolder shows the
     * space text and progress bar only for these items.
     */
    protected boolean isStorage = false;

    /**
     * A null or missing file gets only its path, name, parent title, category and icon, and is
     * marked as not existing. An existing file is read in full by loadFileInfo. In both cases the
     * item becomes a root node, and its writability is checked from the absolute path.
     */
    public ProxyLocalFile(File f) {

        if (f == null || !f.exists()) {
            existing = false;
            directory = true;
            if (f != null) {
                fullPath = f.getAbsolutePath();
                uri = fullPath;
                name = f.getName();
                title = f.getParent();
                // This replaces the directory flag set above. For a path that does not exist,
                // File.isDirectory returns false, so the category is taken from the name.
                directory = f.isDirectory();
                accessType = directory ? MimeTypeHelper.MimeCategory.FOLDER : MimeTypeHelper.getCategory(name);
                subtitle = ResourceUtils.getStringByName(accessType.toString());
                loadIcon();
            }
        } else {
            loadFileInfo(f);
        }
        sdCardWritable = checkSdCardWritable(f.getAbsolutePath());
        rootNode = true;
        file = f;
    }

    /**
     * Builds an item for a storage volume. An existing file goes through loadVolumeInfo, which
     * names and labels the item from si.
     */
    public ProxyLocalFile(File f, StoragePath si) {
        if (f == null || !f.exists()) {
            existing = false;
            fullPath = f.getAbsolutePath();
            uri = fullPath;
            name = f.getName();
            title = f.getParent();
            directory = true;
        } else {
            existing = true;
            loadVolumeInfo(f, si);
        }
        sdCardWritable = checkSdCardWritable(f.getAbsolutePath());
        rootNode = true;
        file = f;
    }

    @Override
    public boolean isExisting() {
        // Checks the disk on every call instead of using the existing flag, so the result also
        // reflects deletions made after construction.
        return file != null && file.exists();
    }

    /**
     * Returns true when no path icons are configured or the path has no external storage prefix.
     * Otherwise a cached preference decides, and any value other than yesValue means false. With
     * nothing cached, a path inside external storage is tested by writing a probe file, and a path
     * outside it is reported as not writable. Example: if "can't" is already stored for the
     * prefix, the method returns false without touching the disk.
     */
    private boolean checkSdCardWritable(String path) {
        boolean sdCardWritable = true;
        if (AppSettings.pathIcons == null || AppSettings.pathIcons.size() == 0) {
            return sdCardWritable;
        }
        //先判断本子目录在哪里，然后获取该路径的SdCard状态
        String prefix = StorageVolumes.getExternalStoragePrefix(path);
        if (!TextUtils.isEmpty(prefix)) {
            String isSafed = PreferenceUtils.getStringMigrated(FileManagerApplication.getInstance(), sdCardKeyPrefix + prefix, "");

            if (TextUtils.isEmpty(isSafed)) {
                if (StorageVolumes.isInExternalStorage(path)) {
                    // The probe file sits in the directory at path, or in its parent when path is
                    // not a directory, and is named "." plus the current time in milliseconds.
                    // That makes it hidden and unlikely to collide, since createNewFile returns
                    // false if the file already exists.
                    File probeDir = new File(path);
                    if (!probeDir.isDirectory()) {
                        probeDir = probeDir.getParentFile();
                    }
                    File requestFile = new File(probeDir, "." + new Date().getTime());
                    try {
                        // Only a successful probe or an IOException is cached. When createNewFile
                        // returns false, nothing is stored, so the next item on that volume runs
                        // the probe again.
                        sdCardWritable = requestFile.createNewFile();
                        if (sdCardWritable) {
                            requestFile.delete();
                            PreferenceUtils.setString(FileManagerApplication.getInstance(), sdCardKeyPrefix + prefix, yesValue);
                        }
                    } catch (IOException e) {
                        sdCardWritable = false;
                        PreferenceUtils.setString(FileManagerApplication.getInstance(), sdCardKeyPrefix + prefix, noValue);
                        e.printStackTrace();
                    }
                } else {
                    sdCardWritable = false;
                }
            } else {
                if (!isSafed.equals(yesValue)) {
                    sdCardWritable = false;
                }
            }
        }
        return sdCardWritable;
    }

    /**
     * A plain text comparison with "/"; fullPath must not be null.
     */
    public boolean isRoot() {
        return fullPath.equals("/");
    }


    /**
     * Tests the fixed AppSettings paths first, in this order: root, personal space, pictures,
     * documents, download. After that, a given volume is labelled by its removable flag; otherwise
     * the file's own name and the generic large icon are used. Only a volume match sets isStorage.
     * The root, personal space and pictures branches leave iconResSmall at whatever value it
     * already had.
     */
    private void applyDisplayInfo(File f, StoragePath si) {

        if (fullPath == null) {
            return;
        }
        // A null si keeps any storageInfo set earlier.
        if (si != null) {
            storageInfo = si;
        }
        if (fullPath.equals("/")) {
            name = ResourceUtils.getStringRes(R.string.root_dir);
        } else if (fullPath.equals(AppSettings.personalSpacePath)) {
            name = ResourceUtils.getStringRes(R.string.user_space);
        } else if (fullPath.equals(AppSettings.picturesPath)) {
            name = ResourceUtils.getStringRes(R.string.picture);
        } else if (fullPath.equals(AppSettings.documentsPath)) {
            name = ResourceUtils.getStringRes(R.string.documents);
            iconResSmall = ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("icon_mobile_document"));
        } else if (fullPath.equals(AppSettings.downloadPath)) {
            name = ResourceUtils.getStringRes(R.string.download);
            iconResSmall = ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("icon_mobile_download"));
        } else if (si != null && si.removable) {
            name = si.path;
            iconResSmall = ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("icon_mobile_sdcard"));
            isStorage = true;
        } else if (si != null && !si.removable) {
            name = ResourceUtils.getStringRes(R.string.main_storage);
            iconResSmall = ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("icon_mobile_disk"));
            isStorage = true;
        } else {
            name = f.getName();
            iconResSmall = R.drawable.file_large;
        }
    }

    /**
     * Refreshes every inherited field from the disk. It runs at construction and again after
     * create, prepare, rename and release, so the item stays in step with the file.
     */
    protected void loadFileInfo(File f) {
        existing = true;
        title = f.getParent();
        fullPath = f.getAbsolutePath();
        uri = fullPath;
        applyDisplayInfo(f, null);
        readable = f.canRead();
        // Any path in external storage counts as writable without asking File.canWrite. shareable
        // and searchable below are derived from this value.
        writable = (fullPath != null && StorageVolumes.isInExternalStorage(fullPath)) ? true : f.canWrite();
        // visible mirrors execute permission, which for a directory is the right to enter it.
        visible = f.canExecute();
        shareable = writable;
        // The root is never sortable, and moveTo rejects any item that is not sortable.
        sortable = readable && !isRoot();
        searchable = readable && writable;
        directory = f.isDirectory();
        hidden = FileUtils.isHiddenFile(f);
        size = f.length();
        modifiedTime = f.lastModified();
        accessType = directory ? MimeTypeHelper.MimeCategory.FOLDER : MimeTypeHelper.getCategory(name);
        subtitle = ResourceUtils.getStringByName(accessType.toString());
        loadIcon();
        // Lists for the desktop, the recycle bin and the root do not scroll; every other path
        // keeps the inherited scrollable value.
        if (fullPath.equals(AppSettings.desktopPath) || fullPath.equals(AppSettings.recyclePath) || isRoot()) {
            scrollable = false;
        }
        // A directory is expandable unless it has no parent or its parent is the desktop path.
        // Example: /a/b is expandable whenever /a is not the desktop path.
        expandable = directory && !TextUtils.isEmpty(title) && !title.equals(AppSettings.desktopPath);
    }

    /**
     * Works like loadFileInfo, but labels the item as a disk: harddisk icon, a removable or volume
     * subtitle, and not deletable. It does not set accessType, searchable or scrollable.
     */
    private void loadVolumeInfo(File f, StoragePath si) {
        name = TextUtils.isEmpty(si.path) ? FileUtils.getFileName(si.name) : si.path;
        title = f.getParent();
        fullPath = f.getAbsolutePath();
        uri = fullPath;
        applyDisplayInfo(f, si);
        directory = f.isDirectory();
        hidden = FileUtils.isHiddenFile(f);
        size = f.length();
        modifiedTime = f.lastModified();
        iconRes = ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("harddisk"));
        subtitle = (si.removable) ?
                ResourceUtils.getStringRes(R.string.removable_disk) :
                ResourceUtils.getStringRes(R.string.volume);
        readable = f.canRead();
        writable = (fullPath != null && StorageVolumes.isInExternalStorage(fullPath)) ? true : f.canWrite();
        deletable = false;
        visible = f.canExecute();
        sortable = readable && !isRoot();
        shareable = writable;
        expandable = directory && !TextUtils.isEmpty(title) && !title.equals(AppSettings.desktopPath);
    }

    public File getFile() {
        return file;
    }

    /**
     * The file's path with links resolved, or its absolute path when that fails.
     */
    public String getRealPath() {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            return file.getAbsolutePath();
        }
    }

    /**
     * True only when the plugin is loaded and this path is one of the known storage disk roots.
     * Listings of such disks hide boot files and hold back recovery files.
     */
    private boolean isSpecialListed() {
        return DeviceUtils.isPluginLoaded() && fullPath != null && FileUtils.storageDiskPaths.contains(fullPath);
    }

    /**
     * Lists the entries of the directory. Hidden files are filtered out unless showHidden is set,
     * and boot files are filtered out on special-listed disks. Entries named with a symbolic or
     * single_symbolic prefix are pointer files: their first line is a target path, and they become
     * items placed ahead of all other children. Every other entry becomes a SafFile when SafFile's
     * check passes, or a ProxyLocalFile otherwise.
     */
    @Override
    public List<FileItem> listChildren(boolean showHidden) throws Exception {
        if (!file.exists()) {
            throw new PreviewException(ResourceUtils.getStringRes(R.string.error_folder_gone));
        }
        List<FileItem> children = new ArrayList<>();
        List<FileItem> symbolics = new ArrayList<>();
        File[] f = null;
        if (isSpecialListed()) {
            if (showHidden) {
                f = file.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return !FileUtils.isBootFile(pathname);
                    }
                });
            } else {
                f = file.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return !FileUtils.isBootFile(pathname) && !FileUtils.isHiddenFile(pathname);
                    }
                });
            }
        } else {
            if (showHidden) {
                f = file.listFiles();
            } else {
                f = file.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return !FileUtils.isHiddenFile(pathname);
                    }
                });
            }
        }

        // listFiles returns null when the path is not a directory that can be read, and that case
        // is reported as a permission error.
        if (f == null) {
            throw new Exception("Permission Deny");
        }

        List<FileItem> recoveryLst = new ArrayList<>();
        for (File n : f) {
            if (n.getName().startsWith("single_symbolic") || n.getName().startsWith("symbolic")) {
                String target = FileUtils.readFirstLine(n.getAbsolutePath());
                // An entry with no first line, or with a target longer than 255 characters, is
                // skipped entirely.
                if (target == null || target.length() > 255) {
                    continue;
                }
                FileItem item;
                // A name starting with single_symbolic fails this test, so only plain symbolic
                // files become SymbolicFile.
                if (n.getName().startsWith("symbolic")) {
                    item = new SymbolicFile(target, n.getAbsolutePath());
                    // Every SymbolicFile after the first is inserted at index 1, so the first one
                    // stays at the head. Example: symbolic files A, B and C arriving in that order
                    // end up as A, C, B.
                    if (symbolics.size() > 0) {
                        symbolics.add(1, item);
                    } else {
                        symbolics.add(item);
                    }
                } else {
                    item = new SpecialFolderFile(target, n.getAbsolutePath());
                    symbolics.add(item);
                }

                item.setCrumbs(crumbs);
            } else {
                FileItem fi;
                if (SafFile.checkSdCardWritable(n.getPath())) {
                    fi = new SafFile(n);
                } else {
                    fi = new ProxyLocalFile(n);
                }
                fi.setCrumbs(crumbs);
                // Recovery files are collected separately so that they can be appended after all
                // other children.
                if (isSpecialListed() && FileUtils.isRecoveryFile(n)) {
                    recoveryLst.add(fi);
                } else {
                    children.add(fi);
                }
            }
        }

        if (symbolics.size() > 0) {
            children.addAll(0, symbolics);
        }

        // Recovery files are shown only when some, but not all, of the known recovery names are
        // present. Example: with three known names, finding one or two shows them, while finding
        // zero or three shows none.
        if (recoveryLst.size() != 0 && recoveryLst.size() < FileUtils.recoveryFileNames.size()) {
            children.addAll(recoveryLst);
        }

        // The pictures folder also lists the camera folder when it exists. fromPath must return a
        // ProxyLocalFile here, or the cast throws.
        if (file.getAbsolutePath().equals(AppSettings.picturesPath)) {
            ProxyLocalFile cameraFile = (ProxyLocalFile) FileItem.fromPath(AppSettings.cameraPath);
            if (cameraFile.isExisting()) {
                children.add(cameraFile);
            }
        }

        return children;
    }

    /**
     * mkdir creates only this one directory, so the parent must already exist. Any failure is
     * logged and rethrown. The reload afterwards makes existing and directory true.
     */
    @Override
    public void create() throws Exception {
        try {
            if (!file.mkdir()) {
                throw new PreviewException(ResourceUtils.getStringRes(R.string.error_mkdir_fail));
            }
        } catch (Exception e) {
            ErrorHandler.logException(e);
            throw e;
        }
        loadFileInfo(file);
    }


    @Override
    public void prepare() throws Exception {
        // createNewFile returns false when the path already exists, and that case is treated as a
        // failure.
        if (!file.createNewFile()) {
            throw new PreviewException(ResourceUtils.getStringRes(R.string.error_create_new_file_fail));
        }
        loadFileInfo(file);
    }

    /**
     * Deletes the file or its whole tree. A cancelled task returns before anything is touched. For
     * a directory, view-type records under fullPath are removed only after the recursive delete
     * succeeds.
     */
    @Override
    public void sync(CancellableTask task, TaskCallback callback) throws Exception {

        if (task != null && task.isCancelled()) {
            return;
        }

        if (!file.exists()) {
            throw new PreviewException(ResourceUtils.getStringRes(R.string.error_node_not_exist));
        }

        if (isDirectory()) {
            if (!FileUtils.deleteRecursive(file, task, callback)) {
                throw new PreviewException(ResourceUtils.getStringRes(R.string.error_delete_fail));
            } else {
                ViewTypeDao.getInstance(FileManagerApplication.getInstance()).deleteByPrefix(fullPath);
            }
        } else {
            if (!file.delete()) {
                throw new PreviewException(ResourceUtils.getStringRes(R.string.error_delete_fail));
            }
        }
    }


    /**
     * The checks run in order: an expanded item cannot be renamed, the name must pass validation
     * (-1 means no error), the file must exist, and the target name must be free in the same
     * parent. The stores, the media service and the fields are updated only after the rename on
     * disk succeeds.
     */
    @Override
    public void rename(String name) throws Exception {
        if (expanded) {
            throw new PreviewException(ResourceUtils.getStringRes(R.string.error_node_cant_rename));
        }
        int errorResId = DeviceUtils.validateFileNameError(name);
        if (errorResId != -1) {
            throw new PreviewException(ResourceUtils.getStringRes(errorResId));
        }
        if (!isExisting()) {
            throw new PreviewException(ResourceUtils.getStringRes(R.string.error_node_not_exist));
        }
        File target = new File(file.getParentFile(), name);
        if (target.exists()) {
            throw new PreviewException(ResourceUtils.getStringRes(R.string.error_file_already_exist));
        }
        if (!file.renameTo(target)) {
            throw new PreviewException(ResourceUtils.getStringRes(R.string.error_rename_fail));
        }
        // fullPath still holds the old path at this point, because loadFileInfo runs last.
        String oldPath = getCurrentPath();
        String newPath = target.getAbsolutePath();

        if (FileUtils.isRootPath(getCurrentPath())) {
            DesktopItemStore.getInstance(FileManagerApplication.getInstance()).renameItem(oldPath, newPath);
        }

        if (directory) {
            ViewTypeDao.getInstance(FileManagerApplication.getInstance()).renamePathPrefix(oldPath, newPath);
        }

        notifyRenamed(oldPath, newPath);
        file = target;
        loadFileInfo(file);
    }

    /**
     * Asks BackgroundMediaDBService to update its records for the rename, passing both paths and
     * whether the item is a directory.
     */
    protected void notifyRenamed(String oldPath, String newPath) {
        Context c = FileManagerApplication.getInstance();
        Intent data = new Intent(c, BackgroundMediaDBService.class);
        data.putExtra("oldPath", oldPath);
        data.putExtra("newPath", newPath);

        if (isDirectory()) {
            data.putExtra("isDir", true);
        } else {
            data.putExtra("isDir", false);
        }
        data.setAction("action.rename.files");
        c.startService(data);
    }

    /**
     * Pasting an item onto itself does nothing. A directory path gets a trailing separator before
     * the subtree test, so /a/bc is not mistaken for a child of /a/b. When the destination is
     * local and does not yet exist, a plain rename does the move; otherwise moveTo copies with
     * overwrite turned on.
     */
    @Override
    public void paste(FileItem dstDirectory, ConflictDialog.ConflictListener listener, CancellableTask task, TaskCallback callback) throws Exception {
        if (!isExisting()) {
            throw new PreviewException(ResourceUtils.getStringRes(R.string.error_node_not_exist));
        }

        if (this.equals(dstDirectory)) {
            return;
        }

        String src = isDirectory() ? getFullPath() + File.separator : getFullPath();

        if (dstDirectory.getFullPath().startsWith(src)) {
            throw new PreviewException(ResourceUtils.getStringRes(R.string.error_cant_dest_child));
        }

        if (dstDirectory instanceof ProxyLocalFile) {//操作同一文件系统,直接rename
            File dest = ((ProxyLocalFile) dstDirectory).getFile();

            // When renameTo fails, for example across storage volumes, control falls through to
            // the copy below.
            if (!dest.exists() && file.renameTo(dest)) {
                String oldPath = fullPath;
                String newPath = dstDirectory.getFullPath();

                if (isDirectory()) {
                    ViewTypeDao.getInstance(FileManagerApplication.getInstance()).renamePathPrefix(oldPath, newPath);
                }

                return;
            }
        }

        moveTo(dstDirectory, listener, task, callback, true);

    }

    /**
     * Rejects items that are not sortable, items that are missing, and a directory whose
     * destination lies inside itself (both paths get a trailing separator first), then hands the
     * work to copyTo.
     */
    @Override
    public void moveTo(FileItem dstDirectory, ConflictDialog.ConflictListener listener, CancellableTask task, TaskCallback callback, boolean overwrite) throws Exception {
        if (!sortable) {
            throw new PreviewException(ResourceUtils.getStringRes(R.string.error_no_read_permission));
        }
        if (!file.exists()) {
            throw new PreviewException(ResourceUtils.getStringRes(R.string.error_node_not_exist));
        }
        if (directory) {
            String dstPath = FileUtils.ensureTrailingSeparator(dstDirectory.getFullPath());
            String srcPath = FileUtils.ensureTrailingSeparator(getFullPath());
            if (dstPath.startsWith(srcPath)) {
                throw new PreviewException(ResourceUtils.getStringRes(R.string.error_cant_dest_child));
            }
        }

        copyTo(dstDirectory, listener, task, callback, overwrite);
    }

    @Override
    public InputStream openInputStream() throws Exception {
        // Both streams use a buffer of 1024 * 1024 = 1,048,576 bytes. Callers must close them,
        // which also flushes pending writes to the file.
        return new BufferedInputStream(new FileInputStream(file), 1024 * 1024);
    }

    @Override
    public OutputStream openOutputStream() throws Exception {
        return new BufferedOutputStream(new FileOutputStream(file), 1024 * 1024);
    }

    //如果表明不存在，则创建该文件夹，如果存在，则重新加载信息
    @Override
    public void release() throws Exception {
        // Unlike create, mkdirs also creates any missing parent directories.
        if (file.exists()) {
            loadFileInfo(file);
        } else {
            try {
                if (!file.mkdirs()) {
                    throw new PreviewException(ResourceUtils.getStringRes(R.string.error_create_fail));
                }
            } catch (Exception e) {
                ErrorHandler.logException(e);
                throw e;
            }
            loadFileInfo(file);
        }
    }

    /**
     * This also replaces modifiedTime, and the next loadFileInfo overwrites it again with the
     * value from disk.
     */
    public void setTag(String tag, long modifiedTime) {
        this.tag = tag;
        this.modifiedTime = modifiedTime;
    }

    public String getTag() {
        return tag;
    }

    protected String getCurrentPath() {
        return fullPath;
    }

    public boolean isSdCardWritable() {
        return sdCardWritable;
    }

    /**
     * Stores yes for the whole storage prefix of this path, so later items on the same volume skip
     * the probe in checkSdCardWritable.
     */
    public void markSdCardWritable() {
        sdCardWritable = true;
        String prefix = StorageVolumes.getExternalStoragePrefix(fullPath);
        PreferenceUtils.setString(FileManagerApplication.getInstance(), sdCardKeyPrefix + prefix, yesValue);
    }

    @Override
    public int getSpanCount() {
        return 0;
    }

    @Override
    public int getColumnCount() {
        return ResourceUtils.getIntegerRes(R.integer.dirs_item_numbers);
    }

    @Override
    public int getItemType() {
        // The documents and download paths get type 2 and the other-item layout; every other path
        // gets 0 and the directory tile.
        return fullPath.equals(AppSettings.documentsPath) || fullPath.equals(AppSettings.downloadPath) ? 2
                : 0;
    }

    @Override
    public View createViewHolder(Context context, ViewGroup parent) {
        View view;
        if (getItemType() == 0) {
            view = createDirView(context, parent);
        } else {
            view = createOtherView(context, parent);
        }
        // The item itself is the click listener, so clicks on the view reach this FileItem.
        view.setOnClickListener(ProxyLocalFile.this);
        return view;
    }

    private View createOtherView(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.tv_home_other_item, parent, false);
        ImageView icon = (ImageView) view.findViewById(R.id.tv_home_other_icon);
        TextView label = (TextView) view.findViewById(R.id.tv_home_other_label);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.tv_home_other_item_layout);
        if (getFullPath().equals(AppSettings.documentsPath)) {
            icon.setImageResource(R.drawable.tv_home_document);
            label.setText(R.string.documents);
            layout.setBackgroundResource(R.drawable.tv_home_other_4);
            view.setTag(R.id.tv_home_child_view_last_focus_tag, getFullPath());
        } else {
            icon.setImageResource(R.drawable.tv_home_download);
            label.setText(R.string.download);
            layout.setBackgroundResource(R.drawable.tv_home_other_3);
            view.setTag(R.id.tv_home_child_view_last_focus_tag, getFullPath());

        }
        return view;
    }

    /**
     * Builds a storage tile. The label and icon depend on storageInfo.removable, the progress bar
     * shows the free-space percentage, and the size image renders free/total text from digit
     * bitmaps.
     */
    private View createDirView(Context context, ViewGroup parent) {

        Map<Character, Bitmap> bitMaps = NumberBitmapRenderer.getInstance().splitDigitBitmaps(NumberBitmapRenderer.dirChars.length,
                "tv_home_dir_");
        View view = LayoutInflater.from(context).inflate(R.layout.tv_home_dir_item, parent, false);

        ImageView icon = (ImageView) view.findViewById(R.id.tv_home_dir_icon);
        TextView label = (TextView) view.findViewById(R.id.tv_home_dir_label);
        ImageView size = (ImageView) view.findViewById(R.id.tv_home_dir_size);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.tv_home_dier_progress);
        if (storageInfo.removable) {
            label.setText(getName());
            icon.setImageResource(R.drawable.tv_home_dir_usb_icon);
            view.setTag(R.id.tv_home_child_view_last_focus_tag, getFullPath());
        } else {
            label.setText(ResourceUtils.getStringRes(R.string.main_storage));
            icon.setImageResource(R.drawable.tv_home_dir_disk_icon);
            view.setTag(R.id.tv_home_child_view_last_focus_tag, getFullPath());

        }
        DirSpaceInfo dirSpaceInfo = FileUtils.getStorageStats(null, this);
        // The 1.0f factor forces float division; with integer division, any used size below the
        // total would give 0. Example: 30 used of 120 total gives 100 - 25 = 75.
        progressBar.setProgress((int) (100 - dirSpaceInfo.usedSize * 1.0f / dirSpaceInfo.totalSize * 100));
        size.setImageBitmap(NumberBitmapRenderer.renderText(FileUtils.formatSizeCompact(dirSpaceInfo.totalSize - dirSpaceInfo.usedSize)
                + "/" + FileUtils.formatSizeCompact(dirSpaceInfo.totalSize), bitMaps));
        return view;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder) {
        // Sets the icon and name on every bind. For storage items it also sizes and draws the
        // total-space text and shows the free percentage. For other items it hides both views, so
        // a recycled holder does not show stale values.
        Map<Character, Bitmap> bitMaps = NumberBitmapRenderer.getInstance().splitDigitBitmaps(
                NumberBitmapRenderer.phoneStorageChars.length,
                "phone_storage_");
        ProxyViewHolder holder = (ProxyViewHolder) viewHolder;
        holder.mHomeDirsItemIcon.setImageResource(iconResSmall);
        holder.mHomeDiesItemLabel.setText(name);
        if (isStorage) {
            DirSpaceInfo info = FileUtils.getStorageStats(null, this);
            String spaceStr = FileUtils.formatSizeCompact(info.totalSize);
            // The width is one glyph width per character plus one gap between each neighbouring
            // pair. Example: a 4-character string takes 4 widths and 3 gaps.
            holder.mHoneDirsItemSpace.getLayoutParams().width =
                    ResourceUtils.getDimensionRes(R.dimen.phone_home_dirs_space_width) * spaceStr.length()
                            + ResourceUtils.getDimensionRes(R.dimen.phone_home_dirs_space_dp) * (spaceStr.length() - 1);
            holder.mHoneDirsItemSpace.getLayoutParams().height = ResourceUtils.getDimensionRes(R.dimen.phone_home_dirs_space_height);
            holder.mHoneDirsItemSpace.setImageBitmap(NumberBitmapRenderer.renderText(spaceStr, bitMaps));
            int progress = (int) (100 - info.usedSize * 1.0f / info.totalSize * 100);
            holder.mHomeDirsItemProgress.setProgress(progress);
            setHolderVisibility(holder, View.VISIBLE);
        } else {
            setHolderVisibility(holder, View.GONE);
        }
    }

    private void setHolderVisibility(ProxyViewHolder holder, int visiable) {
        holder.mHomeDirsItemProgress.setVisibility(visiable);
        holder.mHoneDirsItemSpace.setVisibility(visiable);
    }

    @Override
    public void open(Activity a, ActivityListener listener) throws Exception {
        // When the plugin is loaded, plain-text files open in the text editor using the URI from
        // FileUriUtils; everything else goes through FileItem's default open.
        if (DeviceUtils.isPluginLoaded() && accessType == MimeTypeHelper.MimeCategory.COMMONTEXT) {
            IntentHelper.openTextEditor(FileManagerApplication.getInstance(), FileUriUtils.getFileUri(file, a));
        } else {
            super.open(a, listener);
        }
    }

    /**
     * The constructor binds the four fields through the generated binder, so the row layout must
     * contain all four ids.
     */
    public static class ProxyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.home_dirs_item_icon)
        public ImageView mHomeDirsItemIcon;
        @BindView(R.id.hone_dirs_item_space)
        public ImageView mHoneDirsItemSpace;
        @BindView(R.id.home_dies_item_label)
        public TextView mHomeDiesItemLabel;
        @BindView(R.id.home_dirs_item_progress)
        public ProgressBar mHomeDirsItemProgress;

        public ProxyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
