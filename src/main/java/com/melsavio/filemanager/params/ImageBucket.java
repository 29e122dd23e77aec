package com.melsavio.filemanager.params;

/**
 * One image bucket of the media store: the path of one of its images, the bucket's folder path
 * (name), its image count and bucket id.
 */
public class ImageBucket {
    public String path;
    public String name;
    public int count;
    public String bucketId;
    public long dateModified;
}
