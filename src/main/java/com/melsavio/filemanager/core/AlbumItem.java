package com.melsavio.filemanager.core;

import com.melsavio.filemanager.util.FileUtils;
import com.melsavio.filemanager.util.MediaStoreUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * One image bucket of the media store shown as an album: the folder of the bucket, built from one
 * of its images. Its children are the bucket's images.
 */
public class AlbumItem extends ProxyLocalFile {
    /**
     * Number of images in the bucket.
     */
    public int childCount;
    /**
     * The image the album was built from; used as its thumbnail.
     */
    public String firstChildPath;
    public String bucketId;

    /**
     * @param firstChild an image of the bucket
     * @param bucketName the bucket's folder path
     */
    public AlbumItem(File firstChild, String bucketName, int imageCount, int depth, String bucketId) {
        super(firstChild.getAbsoluteFile().getParentFile());
        this.firstChildPath = firstChild.getAbsolutePath();
        this.childCount = imageCount;
        this.depth = depth;
        this.bucketId = bucketId;
        this.name = FileUtils.getFileName(bucketName);
    }

    public AlbumItem(File firstChild, long dateModified, String bucketName, int category, String bucketId) {
        this(firstChild, bucketName, 0, category, bucketId);
        if (dateModified > 0) {
            this.modifiedTime = dateModified;
        }
    }

    /**
     * An album with a label of its own, shown instead of the folder name.
     */
    public AlbumItem(File firstChild, long dateModified, String bucketName, int category, String bucketId, String label) {
        this(firstChild, dateModified, bucketName, category, bucketId);
        this.name = label;
    }

    @Override
    public List<FileItem> listChildren(boolean showHidden) throws Exception {
        List<FileItem> items = new ArrayList<>();
        HashSet<String> paths = MediaStoreUtils.getBucketFilePaths(bucketId, showHidden);
        for (String path : paths) {
            File image = new File(path);
            if (image.exists()) {
                items.add(SafFile.checkSdCardWritable(path) ? new SafFile(image) : new ProxyLocalFile(image));
            }
        }
        childCount = items.size();
        return items;
    }

    public String getFirstChildPath() {
        return firstChildPath;
    }

    /**
     * The album's folder.
     */
    @Override
    public String getCurrentPath() {
        return super.getCurrentPath();
    }

    /**
     * The category folder the album is listed in.
     */
    @Override
    public FileItem getCategoryNode() {
        return new CategoryIndexFolder(depth, 0);
    }
}
