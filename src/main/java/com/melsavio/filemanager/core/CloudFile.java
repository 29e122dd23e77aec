package com.melsavio.filemanager.core;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.melsavio.filemanager.callback.CancellableTask;
import com.melsavio.filemanager.cloud.CloudAccountManager;
import com.melsavio.filemanager.cloud.cloud360.ApiClient;
import com.melsavio.filemanager.cloud.cloud360.model.Node;
import com.melsavio.filemanager.cloud.cloud360.model.NodeList;
import com.melsavio.filemanager.cloud.cloud360.model.Session;
import com.melsavio.filemanager.dialogs.ConflictDialog;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.tasks.TaskCallback;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.util.ResourceUtils;
import com.melsavio.filemanager.views.Crumb;
import com.melsavio.filepreview.utils.PreviewException;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class CloudFile extends BaseFile {
    /**
     * Node type codes compared against node.type; initFromNode treats only TYPE_FOLDER (1) as a
     * directory, so every other type becomes a file.
     */
    public static int TYPE_FILE = 0;
    public static int TYPE_FOLDER = 1;
    /**
     * Server node this entry came from; it is null for path-built entries and after a rename, and
     * getThumbUrl then returns an empty string.
     */
    Node node;
    /**
     * Download address that getDownloadAddress fetches lazily and keeps for later reads.
     */
    String downloadAddress;
    String accountId;


    public CloudFile(String account, Node node) {
        super();
        initFromNode(account, node);
    }

    public CloudFile(String account, String path) {
        super();
        this.accountId = account;
        this.name = FileUtils.getFileName(path);
        this.fullPath = path;
        this.title = FileUtils.getParentPath(fullPath);
        this.uri = "360cloudfile://" + account + fullPath;
        selectedForAction = true;
        loading = true;
        expandable = true;
        // Only the root "/" or a path containing '|' is marked existing, and only the root also
        // gets the folder type, the cloud360 label and icon; any other path is taken as not yet on
        // the server, such as a folder that create will make.
        if (path.equals(File.separator) || path.contains("|")) {
            existing = true;
            if (path.equals(File.separator)) {
                directory = true;
                accessType = MimeTypeHelper.MimeCategory.FOLDER;
                subtitle = ResourceUtils.getStringByName(accessType.toString());
                name = ResourceUtils.getStringRes(R.string.cloud360);
                iconRes = R.drawable.cloud360;
            }
        } else {
            existing = false;
        }
    }

    public static CloudFile fromUri(String uri) {
        CloudFile cloudFile = null;
        if (uri.startsWith("360cloudfile://")) {
            String userInfo = uri.substring("360cloudfile://".length());
            // The account is the text between the scheme and the first separator.
            String account = userInfo.substring(0, userInfo.indexOf(File.separator));
            if (!TextUtils.isEmpty(account)) {
                ApiClient apiClient = ApiClient.getInstance(account);
                if (null != apiClient) {
                    // The path keeps its leading separator because it starts exactly where the
                    // account ends.
                    String filePath = userInfo.substring(account.length());
                    Node fileNode = null;
                    // The root is never looked up on the server; it always goes through the path
                    // constructor, which gives it the root folder label and icon.
                    if (!filePath.equals(File.separator)) {
                        try {
                            fileNode = apiClient.getNodeByName(filePath);
                        } catch (Exception e) {
                        }
                    }
                    // A failed or empty lookup still yields an entry, built from the path.
                    if (null == fileNode) {
                        cloudFile = new CloudFile(account, filePath);
                    } else {
                        cloudFile = new CloudFile(account, fileNode);
                    }
                }
            }
        }
        return cloudFile;
    }

    /**
     * Returns the text between the scheme and the first separator, or null for any other scheme.
     */
    public static String getAccountIdFromUri(String uri) {
        String accountId = null;
        if (uri.startsWith("360cloudfile://")) {
            String userInfo = uri.substring("360cloudfile://".length());
            accountId = userInfo.substring(0, userInfo.indexOf(File.separator));
        }
        return accountId;
    }

    /**
     * Returns the rest of the URI after the account, including its leading separator; null when
     * the scheme differs or the account part is empty.
     */
    public static String getPathFromUri(String uri) {
        String path = null;
        if (uri.startsWith("360cloudfile://")) {
            String userInfo = uri.substring("360cloudfile://".length());
            String account = userInfo.substring(0, userInfo.indexOf(File.separator));
            if (!TextUtils.isEmpty(account)) {
                path = userInfo.substring(account.length());
            }
        }
        return path;
    }

    /**
     * node.name is used as the full server path, and the name and parent title are derived from
     * it.
     */
    private void initFromNode(String account, Node node) {
        this.accountId = account;
        this.node = node;
        this.name = FileUtils.getFileName(node.name);
        this.fullPath = node.name;
        this.title = new File(fullPath).getParent();
        this.uri = "360cloudfile://" + account + fullPath;
        hidden = FileUtils.isHiddenName(name);
        // The seconds value is multiplied by 1000L so the product is a long, e.g. 1600000000
        // becomes 1600000000000 milliseconds.
        modifiedTime = node.modify_time * 1000L;
        directory = node.type == TYPE_FOLDER;
        accessType = directory ?
                MimeTypeHelper.MimeCategory.FOLDER : MimeTypeHelper.getCategory(name);
        subtitle = ResourceUtils.getStringByName(accessType.toString());
        loadIcon();
        size = node.count_size;
        existing = true;
        selectedForAction = true;
        loading = true;
        expandable = true;
    }

    /**
     * Rebuilds the path after a rename from title, which rename sets to the parent just before. A
     * separator is added only when title lacks one: title "/docs" with "b.txt" gives
     * "/docs/b.txt", title "/" gives "/b.txt". The node is dropped so its old thumb is no longer
     * used.
     */
    private void initFromPath(String account, String name) {
        this.node = null;
        this.fullPath = (this.title.endsWith(File.separator)
                ? this.title : this.title + File.separator) + name;
        this.name = FileUtils.normalizePath(name);
        this.uri = "360cloudfile://" + account + fullPath;
    }

    @Override
    public List<FileItem> listChildren(boolean showHiddenFiles) throws Exception {
        List<FileItem> result = null;
        ApiClient apiClient = ApiClient.getInstance(accountId);
        if (null != apiClient) {
            NodeList nodeList = apiClient.getNodeList(fullPath, 0, 0, true, "72_72", false,
                    "", "", false);
            result = new ArrayList<>();
            if (null != nodeList) {
                for (Node node : nodeList.node_list) {
                    CloudFile f = new CloudFile(accountId, node);
                    if (showHiddenFiles || !f.hidden) {
                        result.add(f);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void rename(String newName)  throws Exception{
        if (TextUtils.isEmpty(newName)) {
            throw new PreviewException(
                    ResourceUtils.getStringRes(R.string.error_cannot_rename_empty_name));
        }
        if (!isExisting()) {
            throw new PreviewException(
                    ResourceUtils.getStringRes(R.string.error_node_not_exist));
        }
        ApiClient apiClient = ApiClient.getInstance(accountId);
        if (null == apiClient) {
            throw new PreviewException(
                    ResourceUtils.getStringRes(R.string.error_option_fail));
        }
        // title is refreshed to the parent of fullPath because both the server call and
        // initFromPath build paths from it.
        title = new File(fullPath).getParent();
        // Folder names carry a trailing "/" on the server side. Example: folder "/docs/old"
        // renamed to "new" sends "/docs/old/" and "new/"; a root file "/a.txt" sends just "a.txt".
        String oldName = directory ? (name + "/") : name;
        String newNameStr = directory ? (newName + "/") : newName;
        boolean result;
        if (title.equals("/")) {
            result = apiClient.renameFile(oldName, newNameStr);
        } else {
            result = apiClient.renameFile(title + "/" + oldName, newNameStr);
        }
        if (!result) {
            throw new PreviewException(
                    ResourceUtils.getStringRes(R.string.error_rename_fail));
        } else {
            // On success the local entry takes the new name without a fresh server lookup.
            initFromPath(accountId, newNameStr);
        }
    }

    @Override
    public void sync(CancellableTask task, TaskCallback callback) throws Exception {
        if (null == task || !task.isCancelled()) {
            if (!existing) {
                throw new PreviewException(
                        ResourceUtils.getStringRes(R.string.error_node_not_exist));
            }
            ApiClient apiClient = ApiClient.getInstance(accountId);
            if (null == apiClient) {
                throw new PreviewException(
                        ResourceUtils.getStringRes(R.string.error_option_fail));
            }
            if (!apiClient.recycle(fullPath)) {
                throw new PreviewException(
                        ResourceUtils.getStringRes(R.string.error_delete_fail));
            }
        }
    }

    @Override
    public void create() throws Exception {
        ApiClient apiClient = ApiClient.getInstance(accountId);
        if (null == apiClient) {
            throw new PreviewException(
                    ResourceUtils.getStringRes(R.string.error_option_fail));
        }
        Node node = apiClient.createDir(fullPath);
        if (null != node) {
            initFromNode(accountId, node);
        }
    }

    @Override
    public void paste(FileItem target, ConflictDialog.ConflictListener conflictListener, CancellableTask task, TaskCallback callBack) throws Exception {
        if (target instanceof CloudFile) {
            CloudFile tmp = (CloudFile) target;
            if (!tmp.accountId.equals(this.accountId)) {
                throw new PreviewException(
                        ResourceUtils.getStringRes(R.string.error_only_support_local_file));
            }
            ApiClient.getInstance(accountId).move(this.fullPath, target.getTitle());
        } else {
            this.moveTo(target, conflictListener, task, callBack, true);
        }
    }

    @Override
    public void moveTo(FileItem target, ConflictDialog.ConflictListener conflictListener, CancellableTask task, TaskCallback taskCallback, boolean isMove) throws Exception {
        String source = getAccount();
        if (null != source) {
            if (target instanceof CloudFile) {
                if (isDirectory()) {
                    throw new PreviewException(
                            ResourceUtils.getStringRes(
                                    R.string.error_unsupport_to_copy_folder_in_cloud));
                }
                CloudFile tmp = (CloudFile) target;
                if (!tmp.accountId.equals(source)) {
                    throw new PreviewException(
                            ResourceUtils.getStringRes(R.string.error_only_support_local_file));
                }
                this.copyTo(target, conflictListener, task, taskCallback, isMove);
            } else {
                this.copyTo(target, conflictListener, task, taskCallback, isMove);
            }
        }
    }

    private String getDownloadAddress() throws Exception {
        // An empty or null address is fetched again on the next call, so only a non-empty one is
        // reused.
        if (TextUtils.isEmpty(downloadAddress)) {
            downloadAddress = ApiClient.getInstance(accountId).getDownloadAddr(fullPath);
        }
        return downloadAddress;
    }

    @Override
    public InputStream openInputStream() throws Exception {
        return openInputStream(0L);
    }

    /**
     * length is passed unchanged to ApiClient.download with the download address;
     * openInputStream() passes 0. Folders, and accounts without a client, yield null.
     */
    public InputStream openInputStream(long length) throws Exception {
        InputStream result = null;
        if (!isDirectory()) {
            ApiClient apiClient = ApiClient.getInstance(accountId);
            if (null != apiClient) {
                result = apiClient.download(getDownloadAddress(), length);
            }
        }
        return result;
    }

    @Override
    public OutputStream openOutputStream() throws Exception {
        throw new PreviewException(
                ResourceUtils.getStringRes(R.string.error_only_support_local_file));
    }

    @SuppressLint("UseSparseArrays")
    public void saveTo(File target, CancellableTask task, TaskCallback taskCallback) throws Exception {
        throw new Exception();
    }

    public String getAccount() {
        return accountId;
    }

    @Override
    public List<Crumb.CrumbItem> getCrumbs(String homeUri) {
        // crumbs is a field reused across calls, so it is cleared first to keep entries from
        // piling up.
        crumbs.clear();
        String fullPath = this.fullPath;
        boolean local = true;
        if (uri.startsWith(homeUri)) {
            fullPath = uri.substring(homeUri.length());
        } else {
            Session session = CloudAccountManager.getSession(accountId);
            String name = ResourceUtils.getStringRes(R.string.cloud360);
            if (null != session && !TextUtils.isEmpty(session.username)) {
                name = session.username;
            }
            crumbs.add(new Crumb.CrumbItem(name, "360cloudfile://" + accountId + File.separator));
            local = false;
        }
        fullPath = FileUtils.normalizePath(fullPath);
        if (!TextUtils.isEmpty(fullPath)) {
            String currentPath = local ? homeUri : File.separator;
            String[] paths = TextUtils.split(fullPath, File.separator);
            if (null != paths && paths.length > 0) {
                for (String path : paths) {
                    currentPath += path + File.separator;
                    String uri = local ?  currentPath : "360cloudfile://" + accountId + currentPath;
                    crumbs.add(new Crumb.CrumbItem(path, uri));
                }
            }
        }
        return crumbs;
    }

    public String getThumbUrl() {
        return null != node && !TextUtils.isEmpty(node.thumb) ? node.thumb : "";
    }

    /**
     * Checks whether no session is stored for this account.
     *
     * @return True if it is missing.
     */
    public boolean isLoggedOut() {
        return null == CloudAccountManager.getSession(accountId);
    }

    @Override
    public String getDisplayName() {
        // The cloud360 label plus "/" and the parent title without leading separators.
        return ResourceUtils.getStringRes(R.string.cloud360) + File.separator
                + FileUtils.trimLeadingSeparators(title);
    }

    @Override
    public String getLabel() {
        return FileUtils.getParentPath(uri);
    }

    @Override
    public String getFullPath() {
        // Returns the URI form rather than the bare server path held in the field.
        return "360cloudfile://" + accountId + fullPath;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = super.equals(o);
        if (result && o instanceof CloudFile) {
            CloudFile tmp = (CloudFile) o;
            if (accountId.equals(tmp.getAccount())) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

}
