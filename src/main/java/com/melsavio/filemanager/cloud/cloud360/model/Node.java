package com.melsavio.filemanager.cloud.cloud360.model;

/**
 * One file or folder on the cloud disk, as the server sends it.
 */
public class Node {
    /** Full cloud path, e.g. "/photos/a.jpg". */
    public String name;
    /** Last change, in seconds. */
    public long modify_time;
    /** 0 file, 1 folder. */
    public int type;
    public long count_size;
    /** Thumbnail address; empty when the node has none. */
    public String thumb;
}
