package com.melsavio.filemanager.params;

import com.melsavio.filemanager.core.FileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The items cut or copied for a later paste, and what the paste does with them.
 */
public class Clipboard {

    /**
     * The ordinal is passed in bundles: a drag sends 0 for a move and 1 for a copy.
     */
    public enum OperationType {
        OP_MOVE,
        OP_COPY,
        OP_DOWNLOAD,
        OP_UPLOAD
    }

    private static final List<FileItem> items = new ArrayList<>();
    private static OperationType operationType = OperationType.OP_COPY;

    public static synchronized void set(List<FileItem> files, OperationType type) {
        items.clear();
        if (files != null) {
            items.addAll(files);
        }
        operationType = type;
    }

    public static void setItems(List<FileItem> files, OperationType type) {
        set(files, type);
    }

    public static synchronized void setItem(FileItem file, OperationType type) {
        items.clear();
        if (file != null) {
            items.add(file);
        }
        operationType = type;
    }

    /**
     * A copy, so later changes to the clipboard do not reach a running paste.
     */
    public static synchronized List<FileItem> getItems() {
        return new ArrayList<>(items);
    }

    public static List<FileItem> getFiles() {
        return getItems();
    }

    public static synchronized OperationType getOperationType() {
        return operationType;
    }

    public static synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    public static synchronized void clear() {
        items.clear();
    }
}
