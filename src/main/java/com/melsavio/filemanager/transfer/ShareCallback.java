package com.melsavio.filemanager.transfer;

import com.melsavio.filemanager.params.FileNode;
import com.melsavio.filemanager.params.ShareConfig;

import java.util.List;

/**
 * The screen of a file share: the send and receive tasks report the files, the peer and the
 * progress to it.
 */
public interface ShareCallback {
    List<FileNode> getShareFiles();

    void setShareFiles(List<FileNode> files);

    void setConnectionInfo(ShareConfig config);

    FileNode findFileByPath(String path);

    void refreshProgress();

    void checkFinished();
}
