package com.melsavio.filemanager.archive;

import com.melsavio.filemanager.callback.CancellableTask;
import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.tasks.TaskCallback;

import java.util.List;

/**
 * One archive format: packs files into an archive, unpacks an archive into a folder, and tells
 * whether an archive needs a password.
 */
public interface ArchiveExtractor {
    void compress(List<FileItem> files, FileItem destination, String password, int mode,
                  CancellableTask task, TaskCallback callback) throws Exception;

    void extract(FileItem source, FileItem destination, String password, CancellableTask task,
                 TaskCallback callback) throws Exception;

    boolean isSupported(FileItem item);
}
