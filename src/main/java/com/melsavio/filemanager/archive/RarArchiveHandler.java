package com.melsavio.filemanager.archive;

import a.a.a.d.g;

import com.melsavio.filemanager.callback.CancellableTask;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.tasks.TaskCallback;
import com.melsavio.filemanager.util.ErrorHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class RarArchiveHandler implements ArchiveExtractor {

    private PathResolver resolver = new PathResolver();

    @Override
    public void extractEntries(List<FileItem> selectedEntries, FileItem archiveSource, String password, int extractionMode, CancellableTask task, TaskCallback progressListener) throws Exception {
    }

    @Override
    public void extract(FileItem source, FileItem targetDir, String password, CancellableTask task, TaskCallback progressListener) throws Exception {
        a.a.a.a_2 archive = null;
        OutputStream fileWriter = null;
        try {
            archive = new a.a.a.a_2(
                    ((ProxyLocalFile) source).getFile(), password, false);

            g entry = archive.c();
            while (entry != null) {
                String path = entry.n().replaceAll("\\\\", "/");
                String entryFullPath = targetDir.getFullPath() + File.separator + path;

                File file = resolver.resolveEntry(entryFullPath, targetDir.getFullPath(), path);
                if (!isInsideDirectory(file, targetDir.getFullPath())) {
                    entry = archive.c();
                    continue;
                }
                file.getParentFile().mkdirs();
                if (entry.C()) {
                    file.mkdir();
                } else {
                    if (task.isCancelled()) {
                        archive.close();
                        return;
                    }
                    fileWriter = new FileOutputStream(file);
                    int unpackedSize = entry.k();
                    archive.a(entry, fileWriter);

                    fileWriter.flush();
                    fileWriter.close();

                    progressListener.onBytesProgress(unpackedSize);
                }
                entry = archive.c();
            }
            archive.close();
        } catch (a.a.a.b.a_2 e) {
            ErrorHandler.logException(e);
            throw e;
        } finally {
            if (archive != null) {
                archive.close();
            }
            d.a.c.a.a_2.a(fileWriter);
        }
    }

    private static boolean isInsideDirectory(File file, String baseDir) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    @Override
    public boolean isValid(FileItem file) {
        boolean isValid = false;
        try {
            a.a.a.a_2 rarFile = new a.a.a.a_2(
                    ((ProxyLocalFile) file).getFile(), null, true);
            isValid = rarFile.c().x();
            rarFile.close();
        } catch (Exception e) {
            ErrorHandler.logException(e);
        }
        return isValid;
    }
}
