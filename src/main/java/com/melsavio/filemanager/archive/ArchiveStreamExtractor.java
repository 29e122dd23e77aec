package com.melsavio.filemanager.archive;

import com.melsavio.filemanager.callback.CancellableTask;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.tasks.TaskCallback;
import com.melsavio.filemanager.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Extracts a sequential-stream archive. extractList does nothing.
 */
public class ArchiveStreamExtractor implements ArchiveExtractor {
    private PathResolver resolver = new PathResolver();
    private d.a.a.a.a.c_2 archive;

    public ArchiveStreamExtractor(d.a.a.a.a.c_2 archiveInputStream) {
        archive = archiveInputStream;
    }

    @Override
    public void extractList(List<FileItem> fileList, FileItem destination, String password,
                            int confictMode, CancellableTask task, TaskCallback callBack) throws Exception {
    }

    @Override
    public void extract(FileItem source, FileItem destination, String password,
                        CancellableTask task, TaskCallback callBack) throws Exception {
        // When callBack is enabled, sizes are only summed; otherwise entries are written. Either
        // pass consumes and closes the stream, so a second pass needs a new instance.
        d.a.a.a.a.a_2 entry = archive.a();
        if (!callBack.isEnabled()) {
            while (entry != null) {
                File f = resolver.resolveEntry(destination.getFullPath() + File.separator + entry.getName(),
                        destination.getFullPath(), entry.getName());
                // A null result means the entry resolves outside the destination, and it is
                // skipped.
                if (f == null) {
                    entry = archive.a();
                    continue;
                }
                // Parent folders are created for directory and file entries alike.
                f.getParentFile().mkdirs();
                if (entry.isDirectory()) {
                    f.mkdir();
                    entry = archive.a();
                    continue;
                }
                // Cancellation is checked only between file entries and closes the stream.
                if (task.isCancelled()) {
                    archive.close();
                    return;
                }
                OutputStream extractedFileWriter = new FileOutputStream(f);
                FileUtils.copyStream(archive, extractedFileWriter, callBack);
                extractedFileWriter.close();
                entry = archive.a();

            }
        } else {
            // only totals the sizes of the file entries
            while (entry != null) {
                if (!entry.isDirectory()) {
                    callBack.onTotalSizeAdded(entry.getSize());
                }
                entry = archive.a();
            }
        }
        archive.close();
    }

    @Override
    public boolean isEncrypted(FileItem item) {
        return false;
    }

}
