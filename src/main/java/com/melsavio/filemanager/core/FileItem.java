package com.melsavio.filemanager.core;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.adapters.NavigationAdapter2;
import com.melsavio.filemanager.callback.ActivityHost;
import com.melsavio.filemanager.callback.ActivityListener;
import com.melsavio.filemanager.callback.CancellableTask;
import com.melsavio.filemanager.dialogs.ConflictDialog;
import com.melsavio.filemanager.error.CancelException;
import com.melsavio.filemanager.intents.IntentHelper;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.tasks.TaskCallback;
import com.melsavio.filemanager.util.ErrorHandler;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.util.ResourceUtils;
import com.melsavio.filemanager.views.Crumb;
import com.melsavio.filepreview.utils.PreviewException;
import com.melsavio.phone.core.NetworkRootItem;
import com.melsavio.television.home.RecentFilesItem;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import jcifs.smb.SmbFile;

/**
 * Base of every entry the file manager shows: local files, SAF and SMB files, cloud entries,
 * categories, shortcuts and the virtual roots. The fields are read and written directly by the
 * views and tasks; the static factories pick the subclass from the scheme of a path.
 */
public abstract class FileItem implements View.OnClickListener {

    /**
     * Display name; the last path segment for plain files, empty for a placeholder row.
     */
    public String name = "";
    /**
     * Parent path, so that fromPath(getTitle()) gives the parent.
     */
    public String title;
    public String fullPath;
    /**
     * Key used by refreshes; the full path for most items.
     */
    public String uri;
    /**
     * Type label shown under the name; empty for items that have no type.
     */
    public String subtitle = "";
    public String label;

    public MimeTypeHelper.MimeCategory accessType = MimeTypeHelper.MimeCategory.NONE;
    public int iconRes;
    public int iconResSmall;
    public long size;
    /**
     * Milliseconds.
     */
    public long modifiedTime;

    /**
     * The category number for category folders, and the argument given to Sorter and
     * PermissionChecker.
     */
    public int depth;
    /**
     * Desktop grid cell column and row.
     */
    public int position;
    public int selectionIndex;
    public int viewType;

    /**
     * Target of a link, or the parent of a cloud user entry.
     */
    public FileItem parentNode;
    /**
     * Navigation chain ending with this item; empty when the item was reached without one.
     */
    public List<Crumb.CrumbItem> crumbs = new ArrayList<>();

    public boolean existing = false;
    public boolean directory = false;
    public boolean readable = true;
    public boolean writable = true;
    public boolean visible = true;
    public boolean hidden = false;
    public boolean deletable = true;
    /**
     * Read by PermissionChecker as "can be copied".
     */
    public boolean sortable = true;
    /**
     * Read by PermissionChecker as "can be moved".
     */
    public boolean searchable = true;
    /**
     * Read by PermissionChecker as "can be deleted".
     */
    public boolean shareable = true;
    public boolean canShare = true;
    public boolean canCopy = true;
    public boolean canMove = true;
    public boolean canRename = true;
    public boolean canCompress = true;
    public boolean canDelete = true;
    public boolean enabled = true;
    public boolean virtual = false;
    public boolean operable = true;
    public boolean showThumbnail = true;
    public boolean rootNode = false;
    public boolean networkRoot = false;
    public boolean expandable = false;
    public boolean expanded = false;
    public boolean scrollable = true;
    public boolean markable = false;
    /**
     * The grid asks the item itself to build its view through createView.
     */
    public boolean dirty = false;
    /**
     * Remote content that is cached locally before it is opened.
     */
    public boolean loading = false;
    public boolean loaded = false;
    /**
     * Pastes from such items ask before running on a metered network.
     */
    public boolean selectedForAction = false;
    public boolean cloudAccount = false;
    public boolean reorderable = false;
    public boolean listed = false;
    public boolean cached = false;
    public boolean focusNew = false;
    public boolean reselect = false;
    public boolean currentFlag = false;
    public boolean lastDirection = false;
    public boolean showSize = true;
    public boolean shortcutSupported = false;
    public boolean remote = false;
    public boolean selectable = true;
    public boolean selected = false;

    public FileItem() {
    }

    // ============================== factories ==============================

    /**
     * Builds the item for a path, choosing the class from its scheme. Returns null for a null
     * path and for a cloud path whose account has no session.
     */
    public static FileItem fromPath(String path) {
        return create(path, null, true);
    }

    /**
     * Same choice as fromPath. The context is handed to items that keep one; without it the
     * application is used. The item is built whether or not hidden entries are shown
     * (showHidden), so a hidden folder that was opened can be opened again from its path.
     */
    public static FileItem create(String path, Context context, boolean showHidden) {
        if (path == null) {
            return null;
        }
        Context c = context != null ? context : FileManagerApplication.getInstance();
        FileItem item;
        if (path.startsWith("360cloudfile://")) {
            item = CloudFile.fromUri(path);
        } else if (path.startsWith("360cloud://")) {
            item = path.equals("360cloud://") ? new CloudTypeFolder(2) : CloudUserFile.fromUri(path);
        } else if (path.startsWith("onedriver://")) {
            item = new CloudTypeFolder(1);
        } else if (path.startsWith(ThumbnailFile.thumbPrefix)) {
            item = new ThumbnailFile(path);
        } else if (path.startsWith("shortcut://")) {
            item = ShortcutFile.parse(path);
        } else if (path.startsWith("smb://")) {
            item = NetworkRootItem.isSmbRootPath(path) ? new NetworkRootItem() : new NetworkFile(path);
        } else if (path.equals("#")) {
            item = new ComputerRootFile();
        } else if (path.equals("#2")) {
            item = new CloudRootFolder();
        } else if (path.equals("#history")) {
            item = new RecentFilesItem(c);
        } else if (path.startsWith("#category:")) {
            int category;
            try {
                category = Integer.parseInt(path.substring("#category:".length()));
            } catch (NumberFormatException e) {
                return null;
            }
            item = new CategoryIndexFolder(category, 0);
        } else if (path.startsWith("system://")) {
            item = new SystemRootFolder();
        } else if (path.startsWith("fileshare://") || path.equals("FileSystemObject")) {
            item = new ShareRootFile();
        } else if (path.startsWith(UrlFile.scheme)) {
            item = new UrlFile(path);
        } else {
            File file = new File(path);
            if (file.getAbsolutePath().equals(AppSettings.personalSpacePath)) {
                item = new FileOperator(false);
            } else if (SafFile.checkSdCardWritable(path)) {
                item = new SafFile(file);
            } else {
                item = new ProxyLocalFile(file);
            }
        }
        return item;
    }

    /**
     * Builds the child called name of parentDir, of the same kind as the parent. A name ending in
     * "/" is a directory.
     */
    public static FileItem resolveChild(FileItem parentDir, String name) throws Exception {
        boolean isDir = name.endsWith(File.separator);
        String parentPath = parentDir.getFullPath();
        String childPath = (parentPath.endsWith(File.separator) ? parentPath : parentPath + File.separator) + name;
        FileItem child;
        if (parentDir instanceof NetworkFile) {
            SmbFile parentFile = ((NetworkFile) parentDir).getSmbFile();
            SmbFile childFile = parentFile != null ? new SmbFile(parentFile, name)
                    : NetworkFile.createAuthenticatedFile(childPath);
            child = new NetworkFile(childFile);
        } else {
            child = fromPath(childPath);
        }
        if (child == null) {
            throw new PreviewException(ResourceUtils.getStringRes(R.string.error_node_not_exist));
        }
        if (isDir) {
            child.directory = true;
        }
        return child;
    }

    // ============================== operations ==============================

    public abstract List<FileItem> listChildren(boolean showHidden) throws Exception;

    /**
     * Quick listing that never throws; an item that cannot be listed gives an empty list.
     */
    public List<FileItem> getChildren() {
        try {
            List<FileItem> children = listChildren(false);
            if (children != null) {
                return children;
            }
        } catch (Exception e) {
            ErrorHandler.logException(e);
        }
        return new ArrayList<>();
    }

    /**
     * Makes this directory.
     */
    public abstract void create() throws Exception;

    /**
     * Creates this as an empty file.
     */
    public abstract void prepare() throws Exception;

    /**
     * Deletes this item.
     */
    public abstract void sync(CancellableTask task, TaskCallback callback) throws Exception;

    /**
     * Makes this directory with its parents, or reloads it when it exists.
     */
    public abstract void release() throws Exception;

    public abstract void rename(String name) throws Exception;

    /**
     * Moves this item to target, which is the destination item itself and not its folder.
     */
    public abstract void paste(FileItem target, ConflictDialog.ConflictListener listener, CancellableTask task,
                               TaskCallback callback) throws Exception;

    /**
     * Copies this item to target after the checks of the item kind; with isMove the source is
     * deleted afterwards.
     */
    public abstract void moveTo(FileItem target, ConflictDialog.ConflictListener listener, CancellableTask task,
                                TaskCallback callback, boolean isMove) throws Exception;

    public abstract InputStream openInputStream() throws Exception;

    public abstract OutputStream openOutputStream() throws Exception;

    /**
     * Stream copy of this item to target, recursive for a directory. A target that exists is a
     * conflict: the listener is told and its answer decides (0 replace, 1 skip, 3 cancel); without
     * a listener the target is replaced. Bytes are reported to the callback, the task is checked
     * between chunks, and with deleteSource the source is deleted once it is copied.
     */
    public void copyTo(FileItem target, ConflictDialog.ConflictListener listener, CancellableTask task,
                       TaskCallback callback, boolean deleteSource) throws Exception {
        checkCancelled(task);
        if (this.equals(target)) {
            return;
        }
        if (!isDirectory() && !isExisting()) {
            throw new PreviewException(ResourceUtils.getStringRes(R.string.error_node_not_exist));
        }
        boolean replace = false;
        if (target.isExisting()) {
            if (!resolveConflict(target, listener, task)) {
                return;
            }
            replace = true;
        }
        if (isDirectory()) {
            if (replace && !target.isDirectory()) {
                target.sync(task, null);
                replace = false;
            }
            if (!replace) {
                ensureParent(target);
                target.create();
            }
            List<FileItem> children = listChildren(true);
            String ownPath = FileUtils.trimTrailingSeparators(getFullPath());
            if (children != null) {
                for (FileItem child : children) {
                    checkCancelled(task);
                    // A listing may add entries from elsewhere (the camera folder under
                    // Pictures); only the folder's own entries are copied.
                    String childParent = FileUtils.trimTrailingSeparators(FileUtils.getParentPath(child.getFullPath()));
                    if (!TextUtils.equals(childParent, ownPath)) {
                        continue;
                    }
                    String childName = FileUtils.getFileName(child.getFullPath());
                    FileItem childTarget = resolveChild(target,
                            child.isDirectory() ? childName + File.separator : childName);
                    child.copyTo(childTarget, listener, task, callback, deleteSource);
                }
            }
            if (deleteSource) {
                // Children that were skipped are still here; the folder then stays too.
                List<FileItem> left = listChildren(true);
                boolean empty = true;
                if (left != null) {
                    for (FileItem child : left) {
                        String childParent = FileUtils.trimTrailingSeparators(FileUtils.getParentPath(child.getFullPath()));
                        if (TextUtils.equals(childParent, ownPath)) {
                            empty = false;
                            break;
                        }
                    }
                }
                if (empty) {
                    sync(task, null);
                }
            }
        } else {
            if (replace) {
                target.sync(task, null);
            } else {
                ensureParent(target);
            }
            copyContent(target, task, callback);
            if (deleteSource) {
                sync(task, null);
            }
        }
    }

    /**
     * Returns true to replace target, false to skip it. Cancel cancels the task and throws.
     */
    private boolean resolveConflict(FileItem target, ConflictDialog.ConflictListener listener,
                                    CancellableTask task) throws Exception {
        if (listener == null) {
            return true;
        }
        listener.onConflict(this, target);
        int action = listener.chooseAction(isDirectory(), task);
        if (action == 0) {
            return true;
        }
        if (action == 3) {
            if (task != null) {
                task.cancel(false);
            }
            throw new CancelException(ResourceUtils.getStringRes(R.string.cancel));
        }
        return false;
    }

    private void copyContent(FileItem target, CancellableTask task, TaskCallback callback) throws Exception {
        InputStream in = openInputStream();
        if (in == null) {
            throw new PreviewException(ResourceUtils.getStringRes(R.string.error_node_not_exist));
        }
        boolean cancelled = false;
        OutputStream out = null;
        try {
            out = target.openOutputStream();
            if (out == null) {
                throw new PreviewException(ResourceUtils.getStringRes(R.string.error_create_fail));
            }
            byte[] buffer = new byte[512 * 1024];
            int len;
            while ((len = in.read(buffer, 0, buffer.length)) != -1) {
                if (task != null && task.isCancelled()) {
                    cancelled = true;
                    break;
                }
                out.write(buffer, 0, len);
                if (callback != null) {
                    callback.onBytesProgress(len);
                }
            }
            out.flush();
        } finally {
            try {
                in.close();
            } catch (Exception ignore) {
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignore) {
                }
            }
        }
        if (cancelled) {
            // The partial copy is not kept.
            try {
                target.sync(null, null);
            } catch (Exception e) {
                ErrorHandler.logException(e);
            }
            throw new CancelException(ResourceUtils.getStringRes(R.string.cancel));
        }
    }

    /**
     * A local target whose folder is missing (a new cache folder, say) gets the folder first.
     */
    private static void ensureParent(FileItem target) throws Exception {
        if (target instanceof ProxyLocalFile && ((ProxyLocalFile) target).getFile() != null) {
            File parentFile = ((ProxyLocalFile) target).getFile().getParentFile();
            if (parentFile != null && !parentFile.exists()) {
                FileItem parent = fromPath(parentFile.getAbsolutePath());
                if (parent != null) {
                    parent.release();
                }
            }
        }
    }

    private static void checkCancelled(CancellableTask task) throws CancelException {
        if (task != null && task.isCancelled()) {
            throw new CancelException(ResourceUtils.getStringRes(R.string.cancel));
        }
    }

    /**
     * Called after a listing has been delivered.
     */
    public void reload() {
    }

    /**
     * Sets the icon from the name's type, or the folder icon for a directory.
     */
    protected void loadIcon() {
        if (directory) {
            iconRes = ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("folder"));
        } else {
            iconRes = ResourceUtils.getDrawableIdByName(MimeTypeHelper.getIconName(name));
        }
    }

    /**
     * A folder becomes the listener's current item; a file is opened with an outside app.
     */
    public void open(Activity activity, ActivityListener listener) throws Exception {
        if (isDirectory()) {
            listener.setCurrentItem(this, true);
        } else {
            IntentHelper.openFile(activity, this, null, null);
        }
    }

    /**
     * Tiles built by createViewHolder listen with the item itself and open it in their activity.
     */
    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        if (context instanceof Activity && context instanceof ActivityHost) {
            try {
                open((Activity) context, ((ActivityHost) context).getHomeController());
            } catch (Exception e) {
                ErrorHandler.showError(context, e);
            }
        }
    }

    /**
     * Hides the item by a leading "." in its name, or shows it by dropping the dots.
     */
    public void toggleHidden(boolean hide) throws Exception {
        String fileName = FileUtils.getFileName(fullPath);
        String newName = hide ? "." + fileName : fileName.replaceFirst("^\\.+", "");
        if (!TextUtils.isEmpty(newName) && !newName.equals(fileName)) {
            rename(newName);
            hidden = hide;
        }
    }

    // ============================== crumbs ==============================

    /**
     * Takes the parent's chain and adds this item to it; a null or empty chain clears the crumbs.
     */
    public void setCrumbs(List<Crumb.CrumbItem> parentCrumbs) {
        crumbs.clear();
        if (parentCrumbs != null && !parentCrumbs.isEmpty()) {
            crumbs.addAll(parentCrumbs);
            crumbs.add(new Crumb.CrumbItem(getName(), getFullPath()));
        }
    }

    /**
     * Replaces the chain with one that already ends with this item.
     */
    public void replaceCrumbs(List<Crumb.CrumbItem> newCrumbs) {
        crumbs.clear();
        if (newCrumbs != null) {
            crumbs.addAll(newCrumbs);
        }
    }

    public List<Crumb.CrumbItem> getCrumbs(String homeUri) {
        return crumbs;
    }

    /**
     * Hands this item's chain on to a child.
     */
    protected void buildCrumbs(FileItem child) throws Exception {
        child.setCrumbs(crumbs);
    }

    /**
     * Crumbs for the path segments below the selected navigation entry, down to this item.
     */
    public List<Crumb.CrumbItem> buildCrumbs(NavigationAdapter2.NavItem selected) {
        List<Crumb.CrumbItem> result = new ArrayList<>();
        String path = getFullPath();
        if (selected == null || selected.path == null || path == null) {
            return result;
        }
        String base = FileUtils.trimTrailingSeparators(selected.path);
        if (base == null || !path.startsWith(base + File.separator)) {
            return result;
        }
        String current = base;
        for (String segment : TextUtils.split(path.substring(base.length() + 1), File.separator)) {
            if (TextUtils.isEmpty(segment)) {
                continue;
            }
            current = current + File.separator + segment;
            result.add(new Crumb.CrumbItem(segment, current));
        }
        return result;
    }

    public FileItem getParentNode() {
        return parentNode;
    }

    /**
     * The category folder an item is shown under, if any.
     */
    public FileItem getCategoryNode() {
        return null;
    }

    // ============================== views ==============================

    /**
     * View built by items flagged dirty.
     */
    public View createView(Context context, LayoutInflater inflater, ViewGroup parent) {
        return null;
    }

    public void onBindView(View view, Context context) {
    }

    public abstract void bindViewHolder(RecyclerView.ViewHolder holder);

    public abstract View createViewHolder(Context context, ViewGroup parent);

    public abstract int getSpanCount();

    /**
     * Number of home-list columns the item takes.
     */
    public abstract int getColumnCount();

    /**
     * 0 directory, 1 category, 2 other, 3 three-item tile.
     */
    public abstract int getItemType();

    /**
     * Menu resource of an item with its own menu; -1 means the default menu.
     */
    public int getViewType() {
        return -1;
    }

    public boolean isCheckable() {
        return getViewType() != -1;
    }

    public boolean hasCustomMenu() {
        return isCheckable();
    }

    public int getCustomMenuId() {
        return getViewType();
    }

    // ============================== getters ==============================

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getFullPath() {
        return fullPath;
    }

    public String getPath() {
        return fullPath;
    }

    public String getUri() {
        return uri;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * The folder the item sits in.
     */
    public String getLabel() {
        return title;
    }

    /**
     * Where the item is, as the Properties dialog shows it: the folder it sits in.
     */
    public String getDisplayName() {
        return title;
    }

    public MimeTypeHelper.MimeCategory getAccessType() {
        return accessType;
    }

    public MimeTypeHelper.MimeCategory getCategory() {
        return accessType;
    }

    public MimeTypeHelper.MimeCategory getMimeCategory() {
        return accessType;
    }

    public int getCategoryType() {
        return depth;
    }

    public int getDepth() {
        return depth;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getIconResId() {
        return iconRes;
    }

    public long getSize() {
        return size;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public boolean isExisting() {
        return existing;
    }

    public boolean isReadable() {
        return readable;
    }

    public boolean isWritable() {
        return writable;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public boolean isSortable() {
        return sortable;
    }

    public boolean isSearchable() {
        return searchable;
    }

    public boolean isShareable() {
        return shareable;
    }

    public boolean isVirtual() {
        return virtual;
    }

    public boolean isRootNode() {
        return rootNode;
    }

    public boolean isScrollable() {
        return scrollable;
    }

    public boolean isMarkable() {
        return markable;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Whether items can be dropped or pasted into this one.
     */
    public boolean isCopyable() {
        return canCopy;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isPropertySupported() {
        return enabled;
    }

    /**
     * An app shortcut, which launches an installed app.
     */
    public boolean isInstalledApp() {
        return fullPath != null && fullPath.startsWith("shortcut://");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FileItem)) {
            return false;
        }
        return TextUtils.equals(fullPath, ((FileItem) o).fullPath);
    }

    @Override
    public int hashCode() {
        return fullPath == null ? 0 : fullPath.hashCode();
    }
}
