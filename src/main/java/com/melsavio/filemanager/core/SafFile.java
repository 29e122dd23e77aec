/*
 * Local file proxy that routes creating, writing, loading, renaming and deleting through a
 * persisted Storage Access Framework tree grant when the path lies under one. When no grant
 * matches, it falls back to the superclass. Every instance shares the static persistedEntries
 * list: the static block fills it at class load from the resolver's persisted URI permissions,
 * persistUri appends to it, and isSpecialListed empties it and releases the grants.
 * DocumentsContract and the permission calls are reached by reflection.
 */
package com.melsavio.filemanager.core;

import android.content.ContentResolver;
import android.net.Uri;
import android.text.TextUtils;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.callback.CancellableTask;
import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.settings.AppSettings;
import com.melsavio.filemanager.tasks.TaskCallback;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.util.PreferenceUtils;
import com.melsavio.filemanager.util.ReflectUtils;
import com.melsavio.filemanager.util.ResourceUtils;
import com.melsavio.filemanager.util.StorageVolumes;

import java.io.File;
import java.io.FileFilter;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SafFile extends ProxyLocalFile {
    static List<PersistedEntry> persistedEntries = new ArrayList<>();
    private static String documentsContractName = "android.provider.DocumentsContract";
    private static ContentResolver resolver = FileManagerApplication.getInstance().getContentResolver();
    private static Class<?> documentsContractClass;

    static {
        // Any failure in this block is swallowed, so the list keeps whatever entries were added
        // before it. documentsContractClass stays null if the class lookup itself failed.
        try {
            documentsContractClass = Class.forName(documentsContractName);
            List uriPermissions = (List) ReflectUtils.invoke(resolver, "getPersistedUriPermissions");

            if (uriPermissions != null && uriPermissions.size() != 0) {
                Iterator iterator = uriPermissions.iterator();

                while (iterator.hasNext()) {
                    Object uriInstance = iterator.next();
                    Uri uri = (Uri) ReflectUtils.invoke(uriInstance, "getUri");

                    if (uri != null) {
                        PersistedEntry persistedEntry = new PersistedEntry();
                        persistedEntry.uri = uri;
                        String treeDocId = getTreeDocumentId(uri);

                        if (!TextUtils.isEmpty(treeDocId)) {
                            // The tree document id is split at its first colon: for "abc:Music/x"
                            // the authority is "abc" and the path is "Music/x". An id with no
                            // colon or a leading colon gives index -1 or 0, so authority and path
                            // stay null, yet the entry is still added below.
                            int index = treeDocId.indexOf(":");

                            if (index > 0) {
                                persistedEntry.authority = treeDocId.substring(0, index);
                                persistedEntry.path = treeDocId.substring(index + 1);
                                // Copies the AppSettings.pathIcons value for this id into
                                // preferences under the id itself.
                                PreferenceUtils.setString(FileManagerApplication.getInstance(), treeDocId, AppSettings.pathIcons.get(treeDocId));
                            }
                        }

                        persistedEntries.add(persistedEntry);
                    }
                }
            }
        } catch (Exception ignore) {
        }

    }

    public SafFile(File file) {
        super(file);
    }

    public static boolean checkSdCardWritable(String name) {
        String storage = StorageVolumes.getExternalStoragePrefix(name);

        // A null or empty pathIcons map, or a path with no external-storage prefix, gives false
        // without looking at the entries.
        if (AppSettings.pathIcons != null && AppSettings.pathIcons.size() != 0 && !TextUtils.isEmpty(storage)) {
            String relativePath = FileUtils.normalizePath(name.substring(storage.length()));

            for (PersistedEntry persistedEntry : persistedEntries) {
                // An entry with an empty path counts as covering the whole volume, so it makes the
                // answer true. Otherwise the relative path must start with the entry's path.
                if (!TextUtils.isEmpty(persistedEntry.path) && !relativePath.startsWith(persistedEntry.path)) {
                    continue;
                }
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    public static void persistUri(Uri uri) {
        String treeDocId = getTreeDocumentId(uri);

        // Unlike the static block, an id without a colon past index 0 is neither recorded nor made
        // persistent.
        if (!TextUtils.isEmpty(treeDocId)) {
            int index = treeDocId.indexOf(":");

            if (index > 0) {
                PersistedEntry persistedEntry = new PersistedEntry();
                persistedEntry.uri = uri;
                persistedEntry.authority = treeDocId.substring(0, index);
                persistedEntry.path = treeDocId.substring(index + 1);
                persistedEntries.add(persistedEntry);

                ReflectUtils.invoke(resolver, "takePersistableUriPermission", new Class[]{Uri.class, int.class}, new Object[]{uri, 3});
            }
        }
    }

    public static void isSpecialListed() {
        // Clears the in-memory list first, then asks the resolver to release every persisted grant
        // it still reports.
        persistedEntries.clear();

        List uriPermissions = (List) ReflectUtils.invoke(resolver, "getPersistedUriPermissions");

        if (uriPermissions != null && uriPermissions.size() != 0) {
            Iterator iterator = uriPermissions.iterator();

            while (iterator.hasNext()) {
                Object uriInstance = iterator.next();
                Uri uri = (Uri) ReflectUtils.invoke(uriInstance, "getUri");

                if (uri != null) {
                    ReflectUtils.invoke(resolver, "releasePersistableUriPermission", new Class[]{Uri.class, int.class}, new Object[]{uri, 3});
                }
            }
        }
    }

    public static String getTreeDocumentId(Uri uri) {
        // Any reflective failure, including a null documentsContractClass, yields null, which
        // TextUtils.isEmpty in the callers treats as empty.
        try {
            return (String) documentsContractClass.getMethod("getTreeDocumentId", Uri.class).invoke(null, uri);
        } catch (Exception ignore) {
        }

        return null;
    }

    private void loadFromDocument(android.support.v4.provider.DocumentFile documentFile) {
        this.existing = true;
        this.name = documentFile.getName();
        this.directory = documentFile.isDirectory();
        this.size = documentFile.length();
        this.modifiedTime = documentFile.lastModified();
        this.accessType = this.directory ? MimeTypeHelper.MimeCategory.FOLDER : MimeTypeHelper.getCategory(this.name);
        this.subtitle = ResourceUtils.getStringByName(this.accessType.toString());

        this.loadIcon();
    }

    /**
     * Resolves this path to a document under a persisted tree URI, optionally creating missing parts.
     */
    private android.support.v4.provider.DocumentFile findDocument(boolean checkPrefix, boolean isDirectory) throws Exception {
        // Only an entry whose authority has a stored prefix (preference key "authority:") that
        // fullPath starts with, and whose path covers the relative path, is used. The first such
        // entry decides the result, and later entries are never tried.
        String storage = StorageVolumes.getExternalStoragePrefix(this.fullPath);

        // When pathIcons is null or empty, or the path has no storage prefix, no document is
        // looked up and the callers fall back to the superclass.
        if (AppSettings.pathIcons != null && AppSettings.pathIcons.size() != 0 && !TextUtils.isEmpty(storage)) {
            String relativePath = FileUtils.normalizePath(this.fullPath.substring(storage.length()));

            Iterator path = persistedEntries.iterator();

            while (path.hasNext()) {
                PersistedEntry persistedEntry = (PersistedEntry) path.next();
                String prefx = PreferenceUtils.getStringMigrated(FileManagerApplication.getInstance(), persistedEntry.authority + ":", null);

                if (TextUtils.isEmpty(prefx) || !this.fullPath.startsWith(prefx)
                        || (!TextUtils.isEmpty(persistedEntry.path) && !relativePath.startsWith(persistedEntry.path))) {
                    continue;
                }

                android.support.v4.provider.DocumentFile documentFile = android.support.v4.provider.DocumentFile.fromTreeUri(FileManagerApplication.getInstance(), persistedEntry.uri);

                // Strips the entry's path and any leading separators, leaving the part below the
                // granted tree. For a relative path "A/B/c.txt" and entry path "A", the walk
                // continues with "B/c.txt".
                if (persistedEntry.path.length() > 0) {
                    relativePath = FileUtils.trimLeadingSeparators(relativePath.substring(persistedEntry.path.length()));
                }

                if (!TextUtils.isEmpty(relativePath)) {
                    String[] parts = relativePath.split(File.separator);
                    android.support.v4.provider.DocumentFile found = null;

                    // Walks one name per level with findFile. When checkPrefix is true, a missing
                    // level is created: the last one as a file unless isDirectory is set, and
                    // every earlier one as a directory. So "B/c.txt" with (true, false) creates
                    // folder B and file c.txt. With checkPrefix false, a missing level ends the
                    // walk with null.
                    for (int i = 0; i < parts.length; ++i) {
                        android.support.v4.provider.DocumentFile newFile = documentFile.findFile(parts[i]);

                        if (newFile == null && checkPrefix) {
                            if (i == parts.length - 1 && !isDirectory) {
                                newFile = documentFile.createFile("", parts[i]);
                            } else {
                                newFile = documentFile.createDirectory(parts[i]);
                            }
                        }
                        documentFile = newFile;

                        if (documentFile == null) {
                            return null;
                        }
                        found = documentFile;
                    }

                    return found;
                }

                // An empty remaining path returns the tree root itself.
                return documentFile;
            }

            return null;
        } else {
            return null;
        }
    }

    @Override
    public OutputStream openOutputStream() throws Exception {
        // Missing parents and the file itself are created before the stream is opened on the
        // document's URI.
        android.support.v4.provider.DocumentFile documentFile = findDocument(true, false);

        if (documentFile == null) {
            return super.openOutputStream();
        } else {
            return FileManagerApplication.getInstance().getContentResolver().openOutputStream(documentFile.getUri());
        }
    }

    @Override
    public void create() throws Exception {
        android.support.v4.provider.DocumentFile documentFile = findDocument(true, true);

        if (documentFile == null) {
            super.create();
            return;
        }
        this.loadFromDocument(documentFile);
    }

    @Override
    public List<FileItem> listChildren(boolean showHiddenFiles) throws Exception {
        List<FileItem> fileItems = new ArrayList<>();
        // Lists through java.io.File, not through the document tree; hidden entries are dropped
        // unless showHiddenFiles is set.
        File[] files = showHiddenFiles ? file.listFiles() : file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return !pathname.isHidden();
            }
        });

        // A failed listing is reported as an exception rather than as an empty list.
        if (files == null) {
            throw new Exception("Permission Deny");
        }

        for (File file : files) {
            // Each child is wrapped as a SafFile, so its own operations also try the granted tree
            // first.
            SafFile safFile = new SafFile(file);
            fileItems.add(safFile);
        }

        return fileItems;
    }

    @Override
    public void release() throws Exception {
        this.create();
    }

    @Override
    public void prepare() throws Exception {
        // Passes true for checkPrefix, so a missing target is created as a file before its
        // attributes are loaded.
        android.support.v4.provider.DocumentFile documentFile = findDocument(true, false);

        if (documentFile == null) {
            super.prepare();
            return;
        }
        this.loadFromDocument(documentFile);
    }

    @Override
    public void rename(String name) throws Exception {
        // No parts are created while looking up the document to rename.
        android.support.v4.provider.DocumentFile documentFile = findDocument(false, false);

        if (documentFile == null) {
            super.rename(name);
        } else {
            String oldPath = this.fullPath;
            String newPath = this.fullPath;

            if (documentFile.renameTo(name)) {
                // The new path is built from title and the new name. When renameTo fails the two
                // paths stay equal, so no rename notice is sent.
                this.fullPath = this.title + File.separator + name;
                newPath = this.fullPath;
                this.file = new File(this.fullPath);
                this.loadFromDocument(documentFile);
            }

            if (!newPath.equals(oldPath)) {
                this.notifyRenamed(oldPath, newPath);
            }
        }
    }

    @Override
    public void sync(CancellableTask task, TaskCallback taskCallback) throws Exception {
        // With a matching grant, sync deletes the document; otherwise the superclass handles it.
        android.support.v4.provider.DocumentFile documentFile = findDocument(false, false);

        if (documentFile == null) {
            super.sync(task, taskCallback);
        } else {
            documentFile.delete();
        }
    }

    /**
     * One persisted grant: its tree URI, plus the authority and path split from its tree document
     * id. Authority and path stay null when the id has no usable colon.
     */
    public static class PersistedEntry {
        public Uri uri;
        public String authority;
        public String path;
    }

    @Override
    public int getColumnCount() {
        return ResourceUtils.getIntegerRes(R.integer.dirs_item_numbers);
    }

}
