/*
 * Adapts a path to ImageSizeReader.StreamSource through the FileItem built from it, giving
 * decoders a stream opener and a size.
 */
package com.melsavio.filemanager.thumbnail;

import com.melsavio.filemanager.core.FileItem;
import com.melsavio.filemanager.core.UrlFile;

import java.io.InputStream;

public class FileDataSource implements ImageSizeReader.StreamSource {
    private final FileItem entry;

    public FileDataSource(String path) {
        entry = FileItem.fromPath(path);
    }

    @Override
    public InputStream openStream() {
        InputStream inputStream = null;
        try {
            inputStream = entry.openInputStream();
        } catch (Exception e) {
        }
        return inputStream;
    }

    @Override
    public long getSize() {
        // A null entry reports 0 and a UrlFile reports 1, not its real size.
        return entry == null ? 0 : (entry instanceof UrlFile) ? 1 : entry.getSize();
    }

}
