package com.melsavio.filemanager.params;

import com.melsavio.filemanager.core.FileItem;

import java.util.List;

/**
 * What a paste dialog runs: the items, the destination folder, the operation and the task type,
 * plus the id of the window that started it.
 */
public class PasteTaskParams {
    public List<FileItem> sourceFiles;
    public FileItem targetDir;
    public Clipboard.OperationType operationType;
    public int taskType;
    public String sourceId;
}
