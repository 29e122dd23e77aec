/*
 * Event pairing a list of FileItem objects with a position. The -1 default is always overwritten
 * by the constructor.
 */
package com.melsavio.phone.event.model;

import java.util.List;

public class FileListEvent {
    public List<com.melsavio.filemanager.core.FileItem> files;
    public int position = -1;

    public FileListEvent(int position, List<com.melsavio.filemanager.core.FileItem> files) {
        this.position = position;
        this.files = files;
    }
}
