package com.melsavio.filemanager.archive;

import android.app.Activity;
import android.text.TextUtils;

import b.a.a.a.c_2;
import b.a.a.c.a_2;
import b.a.a.e.f_2;
import b.a.a.e.m;

import com.melsavio.filemanager.callback.CancellableTask;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.threads.ProgressPoller;
import com.melsavio.filemanager.tasks.TaskCallback;
import com.melsavio.filemanager.util.ErrorHandler;
import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filepreview.utils.PreviewException;

import java.io.File;
import java.util.List;

public class ZipArchiveHandler implements ArchiveExtractor {

    private PathResolver nameResolver = new PathResolver();

    @Override
    public void extractEntries(List<FileItem> selectedEntries, FileItem targetFolder, String password, int compressionLevel, CancellableTask task, TaskCallback progressListener) throws Exception {
        c_2 zipFile = new c_2(targetFolder.getFullPath());
        zipFile.c("UTF8");
        m params = new m();
        if (0 == compressionLevel) {
            params.a(0);
        } else {
            params.a(8);
            params.c(compressionLevel(compressionLevel));
        }
        if (!TextUtils.isEmpty(password)) {
            params.a(true);
            params.b(0);
            params.a(password);
        }
        if (1 == selectedEntries.size()) {
            new ProgressPoller(zipFile.d(), progressListener).start();
        }
        int done = 0;
        for (FileItem entry : selectedEntries) {
            if (task.isCancelled()) {
                break;
            }
            if (entry instanceof ProxyLocalFile) {
                if (entry.isDirectory()) {
                    zipFile.b(((ProxyLocalFile) entry).getFile(), params, progressListener);
                } else {
                    zipFile.a(((ProxyLocalFile) entry).getFile(), params, progressListener);
                }
            }
            if (selectedEntries.size() > 1) {
                done++;
                progressListener.onProgressPercent((int) ((double) done / selectedEntries.size() * 100));
            }
        }
    }

    private int compressionLevel(int compressionLevel) {
        int result;
        switch (compressionLevel) {
            case 0:
                result = 5;
                break;
            case 1:
                result = 1;
                break;
            case 2:
                result = 5;
                break;
            case 3:
                result = 9;
                break;
            default:
                result = 5;
                break;
        }
        return result;
    }

    Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void extract(FileItem source, final FileItem targetFolder, String password, final CancellableTask task, final TaskCallback progressListener) throws Exception {
        c_2 zipFile = new c_2(source.getFullPath());

        // try getting a list of the contained entries
        zipFile.c("UTF-8");

        List fileHeaders = zipFile.a();

        boolean preserveFolder = true;
        if (fileHeaders.size() > 0) {
            String entryName = ((f_2) fileHeaders.get(0)).o();
            int i = entryName.indexOf(File.separator);
            if (-1 != i) {
                String name = entryName.substring(0, i);
                // check all entries start with it
                boolean allHaveName = true;
                for (Object e : fileHeaders) {
                    entryName = ((f_2) e).o();
                    if (!entryName.startsWith(name)) {
                        allHaveName = false;
                        break;
                    }
                }
                preserveFolder = allHaveName;
            } else if (fileHeaders.size() > 1) {
                preserveFolder = false;
            }

            // keep UTF-8 names if any entry is flagged or is a macOS resource entry, otherwise reopen as GBK
            boolean cp437 = false;
            for (Object header : fileHeaders) {
                f_2 h = (f_2) header;
                if (h.x()) {
                    cp437 = true;
                    break;
                }
                String path = h.o();
                if (path.startsWith("__MACOSX")) {
                    cp437 = true;
                    break;
                }
            }

            if (!cp437) {
                zipFile = new c_2(source.getFullPath());
                zipFile.c("GBK");
            }

            if (!zipFile.c()) {
                throw new PreviewException("invalid zip file");
            }

            if (!TextUtils.isEmpty(password)) {
                zipFile.b(password);
            }


            if (null != this.activity) {
                final c_2 monitoredZip = zipFile;
                this.activity.runOnUiThread
                        (new Runnable() {

                            @Override
                            public void run() {
                                new ProgressPoller(monitoredZip.d(), progressListener).start();
                            }
                        });
            }
            zipFile.a(false);
            try {
                if (preserveFolder) {
                    String entryFullPath = targetFolder.getFullPath() + File.separator + ((f_2) fileHeaders.get(0)).o();
                    String resolvedName = nameResolver.resolveExisting(entryFullPath, targetFolder.getFullPath(), preserveFolder);
                    if (null == resolvedName) {
                        extractEntry(targetFolder, zipFile, false);
                    } else {
                        entryFullPath = targetFolder.getFullPath() + File.separator + ((f_2) fileHeaders.get(fileHeaders.size() - 1)).o();
                        this.pendingPath = entryFullPath;
                        zipFile.a(targetFolder.getFullPath());
                    }
                } else {
                    extractEntry(targetFolder, zipFile, preserveFolder);
                }
            } catch (a_2 e) {
                if (e.getMessage().contains("Wrong Password")) {
                    FileItem f = FileItem.fromPath(pendingPath);
                    if (f != null && f.isExisting()) {
                        f.sync(null, null);
                    }
                }
                throw e;
            }
        }
    }

    private String pendingPath;

    private void extractEntry(FileItem targetFolder, c_2 zipFile, boolean preserveFolder) throws a_2 {
        String entryName = FileUtils.removeExtension(zipFile.e().getName());
        String entryFullPath = targetFolder.getFullPath() + File.separator + entryName;
        String resolvedName = nameResolver.resolveExisting(entryFullPath, targetFolder.getFullPath(), preserveFolder);
        pendingPath = resolvedName;
        try {
            zipFile.a(resolvedName);
        } catch (a_2 e) {
            throw e;
        }
    }

    @Override
    public boolean isValid(FileItem file) {
        boolean isValid = false;
        try {
            c_2 zipFile = new c_2(file.getFullPath());
            isValid = zipFile.b();
        } catch (a_2 e) {
            ErrorHandler.logException(e);
        }
        return isValid;
    }
}
