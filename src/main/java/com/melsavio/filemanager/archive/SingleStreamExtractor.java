/*
 * Wraps a compressor stream that ArchiveFactory has already opened and writes its decompressed
 * bytes to a single file. The file is named after the source without its last extension.
 */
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
 * Decompresses a single-stream file into one output file. compress does nothing.
 */
public class SingleStreamExtractor implements ArchiveExtractor {
    private PathResolver resolver = new PathResolver();
    /**
     * The stream can be consumed only once, and extract closes it on every path, so each instance
     * supports one extraction.
     */
    private org.apache.commons.compress.compressors.CompressorInputStream archive;

    public SingleStreamExtractor(org.apache.commons.compress.compressors.CompressorInputStream singleArchive) {
        archive = singleArchive;
    }

    @Override
    public void compress(List<FileItem> fileList, FileItem destination, String password, int confictMode, CancellableTask task, TaskCallback callBack) throws Exception {

    }

    @Override
    public void extract(FileItem source, FileItem destination, String password, CancellableTask task, TaskCallback callBack) throws Exception {
        String name = source.getName();
        // drop the compression suffix (.gz, .xz, .bz2...)
        name = FileUtils.removeExtension(name);
        // For example, notes.txt.gz becomes notes.txt, or a non-conflicting name if notes.txt
        // already exists in the destination.
        File f = resolver.resolveFile(destination.getFullPath(), name);
        // Cancellation is checked before the output file is created, and the stream is closed
        // either way.
        if (task.isCancelled()) {
            archive.close();
            return;
        }
        try {
            OutputStream extractedFileWriter = new FileOutputStream(f);
            try {
                FileUtils.copyStream(archive, extractedFileWriter, callBack);
            } finally {
                extractedFileWriter.close();
            }
        } finally {
            archive.close();
        }
    }

    @Override
    public boolean isSupported(FileItem source) {
        // Always false, whatever the source.
        return false;
    }

}
