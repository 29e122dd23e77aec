package com.melsavio.filemanager.params;

import com.melsavio.filemanager.util.MimeTypeHelper;

import java.io.File;

/**
 * One file of a Wi-Fi share and its transfer state. The list is sent as JSON, so the state lives
 * in plain fields.
 */
public class FileNode {
    /**
     * The sender's absolute path; the receiver finds the node by it.
     */
    public String path;
    public String name;
    /**
     * Text shown on the progress row.
     */
    public String message;
    public long size;
    public long finishedSize;
    /**
     * 3 picture, 4 video, 0 anything else.
     */
    public int type;
    public boolean finished;
    public boolean failed;
    public boolean selected = true;

    public FileNode(File file) {
        this.path = file.getAbsolutePath();
        this.name = file.getName();
        this.message = name;
        this.size = file.length();
        MimeTypeHelper.MimeCategory category = MimeTypeHelper.getCategory(name);
        if (category == MimeTypeHelper.MimeCategory.IMAGE) {
            this.type = 3;
        } else if (category == MimeTypeHelper.MimeCategory.VIDEO
                || category == MimeTypeHelper.MimeCategory.EXTRAVIDEO) {
            this.type = 4;
        } else {
            this.type = 0;
        }
    }

    /**
     * Adds bytes done; 0 starts the transfer again from nothing.
     */
    public void updateProgress(int bytes) {
        if (bytes == 0) {
            finishedSize = 0;
            finished = false;
            failed = false;
        } else {
            finishedSize += bytes;
            if (finishedSize >= size) {
                finished = true;
            }
        }
    }

    /**
     * A failed node is done too: nothing more will come for it.
     */
    public boolean isFinished() {
        return finished || failed;
    }

    public void markFinished() {
        finished = true;
    }

    public void markFailed() {
        failed = true;
    }

    /**
     * Percent of the bytes done.
     */
    public int getProgress() {
        if (size <= 0) {
            return finished ? 100 : 0;
        }
        return (int) Math.min(100, finishedSize * 100 / size);
    }

    public int getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }
}
