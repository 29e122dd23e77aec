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
 * Extracts a sequential-stream archive. compress does nothing.
 */
public class ArchiveStreamExtractor implements ArchiveExtractor {
    private PathResolver resolver = new PathResolver();
    private org.apache.commons.compress.archivers.ArchiveInputStream archive;

    public ArchiveStreamExtractor(org.apache.commons.compress.archivers.ArchiveInputStream archiveInputStream) {
        archive = archiveInputStream;
    }

    @Override
    public void compress(List<FileItem> fileList, FileItem destination, String password,
                            int confictMode, CancellableTask task, TaskCallback callBack) throws Exception {
    }

    @Override
    public void extract(FileItem source, FileItem destination, String password,
                        CancellableTask task, TaskCallback callBack) throws Exception {
        // When callBack is enabled, sizes are only summed; otherwise entries are written. Either
        // pass consumes and closes the stream, so a second pass needs a new instance.
        try {
        org.apache.commons.compress.archivers.ArchiveEntry entry = archive.getNextEntry();
        if (!callBack.isEnabled()) {
            while (entry != null) {
                File f = resolver.resolveEntry(destination.getFullPath() + File.separator + entry.getName(),
                        destination.getFullPath(), entry.getName());
                // A null result means the entry resolves outside the destination, and it is
                // skipped.
                if (f == null) {
                    entry = archive.getNextEntry();
                    continue;
                }
                // Parent folders are created for directory and file entries alike.
                f.getParentFile().mkdirs();
                if (entry.isDirectory()) {
                    f.mkdir();
                    entry = archive.getNextEntry();
                    continue;
                }
                // Cancellation is checked only between file entries and closes the stream.
                if (task.isCancelled()) {
                    archive.close();
                    return;
                }
                OutputStream extractedFileWriter = new FileOutputStream(f);
                try {
                    FileUtils.copyStream(archive, extractedFileWriter, callBack);
                } finally {
                    extractedFileWriter.close();
                }
                entry = archive.getNextEntry();

            }
        } else {
            // only totals the sizes of the file entries
            while (entry != null) {
                if (!entry.isDirectory()) {
                    callBack.onTotalSizeAdded(entry.getSize());
                }
                entry = archive.getNextEntry();
            }
        }
        } finally {
            archive.close();
        }
    }

    @Override
    public boolean isSupported(FileItem item) {
        return false;
    }

}
