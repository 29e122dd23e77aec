/*
 * Fixed root entry for file sharing, identified by the path "FileSystemObject", that cannot be
 * renamed, copied, shared or operated on.
 */
package com.melsavio.filemanager.core;

import com.melsavio.filemanager.lenovo.R;
import com.melsavio.filemanager.util.MimeTypeHelper;
import com.melsavio.filemanager.util.ResourceUtils;
import com.melsavio.phone.core.ProxyFileShare;

import java.util.ArrayList;
import java.util.List;

public class ShareRootFile extends BaseFile {
    public ShareRootFile() {
        super();
        existing = true;
        directory = true;
        readable = true;
        writable = false;
        visible = false;
        sortable =  false;
        searchable = false;
        name = ResourceUtils.getStringRes(R.string.file_share);
        fullPath = "FileSystemObject";
        uri = fullPath;
        virtual = false;
        enabled = false;
        iconRes = ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("server"));
        showThumbnail = false;
        canRename = false;
        canCopy = false;
        canShare = false;
        operable = false;
    }

    @Override
    public List<FileItem> listChildren(boolean showHiddenFiles) throws Exception {
        // Returns exactly two ProxyFileShare children, built anew on every call in the order 1
        // then 0; showHiddenFiles is not consulted.
        List<FileItem> result = new ArrayList<>();
        result.add(new ProxyFileShare(1));
        result.add(new ProxyFileShare(0));
        return result;
    }
}
