package com.melsavio.filemanager.params;

/**
 * Counts of a listing and the space of the storage it sits on. filesSize is the byte sum of the
 * listed files; totalSize, freeSize and usedSize describe the filesystem; capacity is the rounded
 * size of the internal storage (0 when not the device root).
 */
public class DirSpaceInfo {
    public int folderCount;
    public int fileCount;
    public long filesSize;
    public long capacity;
    public long freeSize;
    public long totalSize;
    public long usedSize;

    public DirSpaceInfo(int folderCount, int fileCount, long filesSize, long capacity, long freeSize, long totalSize) {
        this.folderCount = folderCount;
        this.fileCount = fileCount;
        this.filesSize = filesSize;
        this.capacity = capacity;
        this.freeSize = freeSize;
        this.totalSize = totalSize;
        this.usedSize = totalSize - freeSize;
    }
}
