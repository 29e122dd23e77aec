/*
 * Represents one SMB location (the network root, a server, a share, a folder or a file) as a
 * FileItem backed by a jcifs SmbFile. Constructors fill only essential fields when the target is
 * missing or cannot be loaded. loadFile fills the full set of display and permission flags, and
 * listChildren, rename, create, prepare and release call it again after the remote state changes.
 * Credentials come from SmbServerStore through createAuthenticatedFile. The same class also builds
 * and binds the home-screen tile for network browsing.
 */
package com.melsavio.filemanager.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.cache.SmbServerStore;
import com.melsavio.filemanager.callback.CancellableTask;
import com.melsavio.filemanager.database.ViewTypeDao;
import com.melsavio.filemanager.dialogs.ConflictDialog;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.params.OutputStreamWrapper;
import com.melsavio.filemanager.params.SmbInputStream;
import com.melsavio.filemanager.tasks.TaskCallback;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.util.ResourceUtils;
import com.melsavio.filepreview.utils.PreviewException;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileFilter;
import jcifs.smb.SmbRandomAccessFile;

/**
 * 网络文件
 */
public class NetworkFile extends FileItem {

    public boolean hideHidden = false;
    /**
     * Host of the SMB URL; only loadFile sets it, so it stays null for items that were never
     * loaded.
     */
    private String server;
    /**
     * Handle for every remote call; it stays null if createAuthenticatedFile threw in the String
     * constructor, and listChildren and rename replace it.
     */
    private SmbFile smbFile;

    public NetworkFile(String url) {
        loading = true;
        this.fullPath = url.equals("smb:////") ? "smb://" : url;
        //try initialize smbFile only if the path is a network root
        if (isNetworkRoot()) {
            try {
                loadFile(new SmbFile(fullPath));
                this.networkRoot = true;
                this.canShare = false;
                this.iconResSmall = ResourceUtils.getDrawableIdByName(
                        MimeTypeHelper.withSizeSuffix("icon_mobile_net"));
                this.name = ResourceUtils.getStringRes(R.string.browse_net);
                // Returning here skips the simple init, so existing stays true as loadFile left
                // it.
                return;
            } catch (SmbException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        //for other path, just perform simple init
        this.existing = false;
        // The SmbFile carries the stored credentials; building it sends nothing over the network.
        try {
            this.smbFile = createAuthenticatedFile(fullPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.name = FileUtils.getFileName(url);
        this.uri = fullPath;
        this.networkRoot = isNetworkRoot();
        this.canShare = !isNetworkRoot();
        // Opened like a loaded item: listChildren loads it before listing.
        this.expandable = true;
    }

    public NetworkFile(SmbFile smbFile) throws SmbException {
        loading = true;
        // exists() is a network round trip, and its SmbException reaches the caller.
        if (smbFile.exists()) {
            //file exists, do a complete loading
            loadFile(smbFile);
        } else {
            //just set the essential fields and leave other fields to load later
            this.smbFile = smbFile;
            this.existing = false;
            // Directory and share names from jcifs end in "/", so "docs/" is stored as "docs".
            this.name = smbFile.getName().replaceAll("/", "");
            this.title = smbFile.getParent();
            this.fullPath = smbFile.getPath().equals("smb:////") ? "smb://" : smbFile.getPath();
            this.uri = fullPath;
        }
        // Both branches set fullPath first, so these flags are derived from the normalized path.
        this.networkRoot = isNetworkRoot();
        this.canShare = !isNetworkRoot();
    }

    /**
     * Creates an SmbFile for the path using the stored credentials.
     */
    public static SmbFile createAuthenticatedFile(String path) throws Exception {
        String domainName = SmbServerStore.getShareName(path);
        String userName = SmbServerStore.getHostName(path);
        // The two values taken from the path are passed to buildAuthentication in this order,
        // together with the full path.
        NtlmPasswordAuthentication authentication = SmbServerStore.buildAuthentication(domainName, userName, path);
        SmbFile authFile = new SmbFile(path, authentication);
        return authFile;
    }

    /**
     * Whether the exception is caused by a failed logon.
     */
    public static boolean isAuthError(Exception e) {
        if (e instanceof SmbAuthException) {
            return true;
        }
        // Besides SmbAuthException, only a message containing this exact text counts; a null
        // message means the error is not a logon failure.
        if (e.getMessage() != null) {
            if (e.getMessage().contains(
                    "Logon failure: the user has not been granted the requested logon type at this computer")) {
                return true;
            }
        }
        return false;
    }

    public NetworkFile(SmbFile smbFile, boolean hide) throws SmbException {
        this(smbFile);
        hideHidden = hide;
    }

    private int getTypeLabelRes(SmbFile theFile) {
        int type = 0;
        try {
            type = theFile.getType();
        } catch (SmbException e) {
            // A failed type query is treated as TYPE_COMM, which reaches the default case and
            // yields the FOLDER label.
            type = SmbFile.TYPE_COMM;
        }
        int labelRes = R.string.FOLDER;
        // Only server, share and printer get their own labels, e.g. TYPE_WORKGROUP or a plain file
        // inside a share maps to FOLDER.
        switch (type) {
            case SmbFile.TYPE_SERVER:
                labelRes = R.string.SERVER;
                break;
            case SmbFile.TYPE_SHARE:
                labelRes = R.string.SHARE_FOLDER;
                break;
            case SmbFile.TYPE_PRINTER:
                labelRes = R.string.PRINTER;
                break;
            default:
                labelRes = R.string.FOLDER;
                break;
        }
        return labelRes;
    }

    @SuppressLint("DefaultLocale")
    private void loadFile(SmbFile theFile) throws SmbException {
        // Several of the calls below go to the server; an SmbException stops the method partway
        // and leaves the fields already assigned in place.
        this.smbFile = theFile;
        this.server = theFile.getServer();
        this.existing = true;
        this.name = theFile.getName().replaceAll("/", "");
        this.title = theFile.getParent();
        this.fullPath = theFile.getPath().equals("smb:////") ? "smb://" : theFile.getPath();
        this.uri = fullPath;
        this.directory = smbFile.isDirectory();
        this.hidden = FileUtils.isHiddenSmbFile(smbFile);
        this.size = theFile.length();
        this.modifiedTime = theFile.lastModified();
        int labelRes = getTypeLabelRes(theFile);
        // Directories show their type label, while files show the string resource named after
        // their MIME category.
        if (directory) {
            this.subtitle = ResourceUtils.getStringRes(labelRes);
        } else {
            this.accessType = MimeTypeHelper.getCategory(this.name);
            this.subtitle = ResourceUtils.getStringByName(this.accessType.toString());
        }
        // isServer asks the server for the type again instead of reusing labelRes.
        if (isServer()) {
            this.iconRes = ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("server"));
        } else {
            this.loadIcon();
        }
        if (isNetworkRoot() || labelRes != R.string.FOLDER) {
            directory = true;
            writable = labelRes == R.string.SHARE_FOLDER;
            sortable = false;
            searchable = false;
            shareable = false;
            scrollable = false;
            if (isNetworkRoot()) {
                enabled = false;
            }
        } else {
            // Ordinary folders and files take their rights from the server, and sorting and search
            // follow read access.
            writable = theFile.canWrite();
            readable = theFile.canRead();
            sortable = readable;
            searchable = readable;
            shareable = writable;
        }
        expandable = true;
    }

    public SmbFile getSmbFile() {
        return this.smbFile;
    }

    public boolean isNetworkRoot() {
        // Both spellings of the root are accepted.
        return "smb:////".equals(fullPath) || "smb://".equals(fullPath);
    }

    public boolean parentIsNetworkRoot() {
        // title holds the parent path; it is null for items made by the String constructor, and
        // the method then returns false.
        return "smb:////".equals(title) || "smb://".equals(title);
    }

    @Override
    protected void buildCrumbs(FileItem file) throws Exception {

    }

    @Override
    public List<FileItem> listChildren(boolean showHidden) throws Exception {
        if (!existing) {
            SmbFile authFile = createAuthenticatedFile(this.fullPath);
            if (authFile != null) {
                loadFile(authFile);
            } else {
                throw (new PreviewException(ResourceUtils.getStringRes(R.string.error_folder_gone)));
            }
        }
        // A guest handle is rebuilt with the stored credentials for this share and server when the
        // store has some, and the path stays the same.
        String username = smbFile.getPrincipal().getName();
        if (username.equalsIgnoreCase("guest")) {
            String domain_name = smbFile.getShare();
            String server_address = smbFile.getServer();
            String cwd = smbFile.getPath();
            NtlmPasswordAuthentication authentication =
                    SmbServerStore.buildAuthentication(domain_name, server_address, cwd);
            if (authentication != null) {
                smbFile = new SmbFile(smbFile.getPath(), authentication);
            }
        }
        // This existence check runs after the credential swap, so a share that only stored
        // credentials can reach is tested with them.
        if (!smbFile.exists()) {
            throw (new PreviewException(ResourceUtils.getStringRes(R.string.error_node_not_exist)));
        }
        SmbFile[] files;
        if (showHidden) {
            files = smbFile.listFiles();
        } else {
            // The filter runs on each entry of the server listing and drops the ones FileUtils
            // flags as hidden.
            files = smbFile.listFiles(new SmbFileFilter() {
                @Override
                public boolean accept(SmbFile file) throws SmbException {
                    return !FileUtils.isHiddenSmbFile(file);
                }
            });
        }
        List<FileItem> results = new ArrayList<>();
        // Each child runs its own exists() call and, if present, a full loadFile, so listing costs
        // several round trips per entry; the children keep hideHidden at false.
        for (SmbFile smbFile : files) {
            NetworkFile file = new NetworkFile(smbFile);
            results.add(file);
        }
        return results;
    }

    @Override
    public void sync(final CancellableTask task, final TaskCallback caller) throws Exception {
        // The delete runs first; if it throws, the saved view types for paths under this folder
        // are kept.
        smbFile.delete();
        if (directory) {
            ViewTypeDao.getInstance(FileManagerApplication.getInstance()).deleteByPrefix(this.fullPath);
        }
    }

    @Override
    public void rename(String to) throws Exception {
        if (TextUtils.isEmpty(to)) {
            throw (new PreviewException(ResourceUtils.getStringRes(R.string.error_cannot_rename_empty_name)));
        }
        if (smbFile.isDirectory()) {
            // jcifs directory URLs end in "/", so renaming the folder "old/" to "new" targets
            // "new/".
            to = to + "/";
        }
        // The new handle sits in the same parent and reuses this item's principal, which must be
        // an NtlmPasswordAuthentication for the cast.
        SmbFile afterFile = new SmbFile(
                smbFile.getParent(), to, (NtlmPasswordAuthentication) smbFile.getPrincipal());
        smbFile.renameTo(afterFile);
        if (directory) {
            String newPath = afterFile.getPath();
            // View-type records are moved from the old path prefix to the new one before loadFile
            // replaces fullPath.
            ViewTypeDao.getInstance(FileManagerApplication.getInstance()).
                    renamePathPrefix(this.fullPath, newPath);
        }
        smbFile = afterFile;
        loadFile(smbFile);
    }

    @Override
    public void paste(FileItem target, ConflictDialog.ConflictListener resolveMode, CancellableTask cancellable,
                      TaskCallback caller) throws Exception {
        if (target instanceof NetworkFile) {
            // An SMB-to-SMB paste is a rename on the server, with the target's full path becoming
            // this item's new path; other targets go through copyTo with true as its last
            // argument, where moveTo passes false.
            smbFile.renameTo(new SmbFile(
                    target.getFullPath(), (NtlmPasswordAuthentication) smbFile.getPrincipal()));
            if (directory) {
                ViewTypeDao.getInstance(FileManagerApplication.getInstance()).
                        renamePathPrefix(this.fullPath, target.getFullPath());
            }
        } else {
            copyTo(target, resolveMode, cancellable, caller, true);
        }
    }

    @Override
    public void moveTo(FileItem target, ConflictDialog.ConflictListener resolveMode, CancellableTask cancellable,
                       TaskCallback caller, boolean forceOverwrite) throws Exception {
        if (!smbFile.exists()) {
            throw (new PreviewException(ResourceUtils.getStringRes(R.string.error_node_not_exist)));
        }
        //操作移动的文件在目标文件夹下面。防止自己处理掉自己。
        if (target.getFullPath().startsWith(getFullPath())) {
            throw (new PreviewException(ResourceUtils.getStringRes(R.string.error_cant_dest_child)));
        }
        copyTo(target, resolveMode, cancellable, caller, false);
    }

    @Override
    public void create() throws Exception {
        // The reload after mkdir sets existing and the folder flags for the new directory.
        smbFile.mkdir();
        loadFile(smbFile);
    }

    @Override
    public void prepare() throws Exception {
        smbFile.createNewFile();
        // createNewFile makes an empty file, and the reload picks up its size, time and MIME
        // category.
        loadFile(smbFile);
    }

    @Override
    public InputStream openInputStream() throws Exception {
        // Both streams wrap SmbRandomAccessFile; "r" opens read-only, "rw" opens for reading and
        // writing.
        return new SmbInputStream(new SmbRandomAccessFile(smbFile, "r"));
    }

    @Override
    public OutputStream openOutputStream() throws Exception {
        return new OutputStreamWrapper(new SmbRandomAccessFile(smbFile, "rw"));
    }

    public boolean isServer() {
        boolean isServer;
        try {
            // Any SmbException from the type query counts as not a server.
            isServer = smbFile.getType() == SmbFile.TYPE_SERVER;
        } catch (SmbException e) {
            isServer = false;
        }
        return isServer;
    }

    @Override
    public void release() throws Exception {
        smbFile.mkdirs();
        loadFile(smbFile);
    }

    @Override
    public String getDisplayName() {
        String labelName = "";
        // Items directly under the root show the network label instead of their parent's path.
        if (parentIsNetworkRoot()) {
            labelName = ResourceUtils.getStringRes(R.string.browse_net);
        } else {
            labelName = title;
        }
        return labelName;
    }

    public String getServer() {
        return server;
    }

//============================================= Holder加载 ===========================================

    @Override
    public int getViewType() {
        // A menu resource id serves as the view type.
        return R.menu.network_root_menu;
    }

    /**
     * Only the network root and servers have their own menu; shares and what they hold take the
     * normal file menus.
     */
    @Override
    public boolean isCheckable() {
        return isNetworkRoot() || isServer();
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        // The holder must be a ProxyLocalFile.ProxyViewHolder, or the cast throws
        // ClassCastException.
        ProxyLocalFile.ProxyViewHolder viewHolder = (ProxyLocalFile.ProxyViewHolder) holder;
        viewHolder.mHomeDirsItemProgress.setVisibility(View.GONE);
        viewHolder.mHoneDirsItemSpace.setVisibility(View.GONE);
        viewHolder.mHomeDirsItemIcon.setImageResource(iconResSmall);
        viewHolder.mHomeDiesItemLabel.setText(name);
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
        return 2;
    }

    @Override
    public View createViewHolder(Context context, ViewGroup parent) {
        // The tile is fixed: icon, background and label come from resources rather than from this
        // item, clicks go to this item, and the focus tag stores fullPath.
        View view = LayoutInflater.from(context).inflate(R.layout.tv_home_other_item, parent, false);
        view.setOnClickListener(this);
        ImageView mIcon = (ImageView) view.findViewById(R.id.tv_home_other_icon);
        TextView mLabel = (TextView) view.findViewById(R.id.tv_home_other_label);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.tv_home_other_item_layout);
        linearLayout.setBackgroundResource(R.drawable.tv_home_other_1);
        mIcon.setImageResource(R.drawable.tv_home_network);
        mLabel.setText(R.string.browse_net);
        view.setTag(R.id.tv_home_child_view_last_focus_tag, getFullPath());
        return view;
    }

}
